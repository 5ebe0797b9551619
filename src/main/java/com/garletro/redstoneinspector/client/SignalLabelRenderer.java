package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.store.LabelData;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders world-space signal-tag labels as 2D HUD items, so labels are never
 * occluded by chunk geometry. Each visible tag is positioned by projecting
 * its world position through the current camera into screen-space pixels.
 *
 * <h2>Drawing modes</h2>
 * <ul>
 * <li>Crosshair on the tagged block AND within
 *     {@link ClientSettings#signalLookRadius}: full multi-line wrapped text
 *     in width 160.</li>
 * <li>Otherwise: condensed icon+title only.</li>
 * </ul>
 *
 * Distance culling uses {@link ClientSettings#signalCullRadius} and per-tag
 * {@link LabelData#radiusOverride} (labels beyond their own range are
 * dropped). Nothing is drawn unless the player is wearing the goggles.
 */
public final class SignalLabelRenderer {

    private SignalLabelRenderer() {}

    /** Single-character glyphs used as icon prefixes. Indexed by {@code iconId}. */
    private static final String[] ICON_GLYPHS = {
            "",       // 0 NONE
            "! ",     // 1 ! exclaim
            "* ",     // 2 * star
            "> ",     // 3 > arrow
            "/ ",     // 4 / slash
            "o ",     // 5 o circle
            "v ",     // 6 v chevron
            "x ",     // 7 x cross
            "# ",     // 8 # hash
    };

    private static final int BG_COLOR      = 0xA0000000;

    /** Wrap width in pixels for the full-text label. */
    private static final int FULL_WIDTH_PX = 160;

    public static void register() {
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("redstone_inspector", "signal_tag_overlay"),
                SignalLabelRenderer::renderHud);
    }

    private static void renderHud(GuiGraphicsExtractor g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        Map<BlockPos, LabelData> labels = SignalLabelClientStore.snapshot();
        // Return early before any camera or projection work when there is nothing to draw.
        if (labels.isEmpty()) return;

        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 camPos = camera.position();
        boolean wearingGoggles = player.getItemBySlot(EquipmentSlot.HEAD)
                .is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM);
        if (!wearingGoggles) return;

        BlockPos lookedAt = crosshairBlockPos(player);

        Font font = mc.font;
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();

        // Camera-relative projection. Camera rotation is unit-norm so the
        // inverse (= conjugate) is the proper rotation for world→camera.
        Quaternionf invCam = camera.rotation().conjugate(new Quaternionf());
        double fovDeg = mc.options.fov().get();
        // Focal length in GUI pixels comes from the vertical FOV. For example, with screenH 480
        // and fov 70: 240 / tan(35°) ≈ 343 px.
        double focalY = screenH * 0.5 / Math.tan(Math.toRadians(fovDeg) * 0.5);

        for (Map.Entry<BlockPos, LabelData> e : labels.entrySet()) {
            BlockPos pos = e.getKey();
            LabelData label = e.getValue();
            if (label == null || label.isEmpty()) continue;
            // Anchor half a block above the block's top face, so the label
            // floats over the tagged block instead of hiding inside it.
            double dx = (pos.getX() + 0.5) - camPos.x;
            double dy = (pos.getY() + 1.5) - camPos.y;
            double dz = (pos.getZ() + 0.5) - camPos.z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The global cull radius is applied first and is a hard cap, even over a larger
            // per-tag override.
            if (dist > ClientSettings.signalCullRadius) continue;
            // radiusOverride == 0 means "no per-tag cap"; inherit the global
            // goggles range. A non-zero override replaces it.
            double goggleRange = label.radiusOverride() == 0
                    ? ClientSettings.signalGogglesRadius : label.radiusOverride();
            // Focus needs both the crosshair hit and the look radius. Being focused does not skip
            // the range check below.
            boolean focused = lookedAt != null && lookedAt.equals(pos)
                    && dist <= ClientSettings.signalLookRadius;
            if (dist > goggleRange) continue;

            // Project Δ as a direction vector first; if behind camera or off
            // screen, skip.
            Vector3f v = new Vector3f((float) dx, (float) dy, (float) dz);
            invCam.transform(v);
            // After invCam.transform(), forward is -Z in view space.
            if (v.z >= -0.01f) continue;
            float depth = -v.z;
            // Perspective divide. The same focal length is used for x and y so pixels stay square.
            // For example, v.x = 1, depth = 2, focal 343 puts the label about 171 px right of
            // centre.
            float sxF = screenW * 0.5f + v.x / depth * (float) focalY;
            // The sign is flipped because screen y grows downward while view-space y grows upward.
            float syF = screenH * 0.5f - v.y / depth * (float) focalY;
            // Only the anchor point must be on screen; the drawn text may still spill past the
            // edges.
            if (sxF < 0 || sxF > screenW || syF < 0 || syF > screenH) continue;

            int sx = Math.round(sxF);
            int sy = Math.round(syF);
            // & 0xFF reads the byte as unsigned. Ids outside the table fall back to the empty
            // glyph instead of throwing.
            int iconIdx = label.iconId() & 0xFF;
            String iconPrefix = iconIdx < ICON_GLYPHS.length ? ICON_GLYPHS[iconIdx] : ICON_GLYPHS[0];
            // Full text only when the crosshair is on this exact tagged block;
            // otherwise show the icon and the first line of the label (one-line
            // gist without dumping a multi-sentence paragraph onto the screen).
            String displayText = focused
                    ? label.text()
                    : firstParagraph(label.text());
            String prefixed = iconPrefix + displayText;
            List<FormattedCharSequence> lines = focused
                    ? font.split(Component.literal(prefixed), FULL_WIDTH_PX)
                    : List.of(Component.literal(condenseTitle(prefixed)).getVisualOrderText());
            drawLabelLines(g, font, sx, sy, lines, label.colorArgb());
        }
    }

    private static String firstParagraph(String text) {
        int nl = text.indexOf('\n');
        return nl < 0 ? text : text.substring(0, nl);
    }

    /** Truncate very long titles so the background badge stays small. */
    private static String condenseTitle(String s) {
        // Counts UTF-16 chars. Anything over 32 becomes 30 chars plus an ellipsis, so a 40-char
        // title becomes 31 chars.
        if (s.length() <= 32) return s;
        return s.substring(0, 30) + "…";
    }

    /** Draws the lines horizontally centered on {@code cx}, stacked upward so
     *  the last line ends at {@code cy}. */
    private static void drawLabelLines(GuiGraphicsExtractor g, Font font, int cx, int cy,
                                       List<FormattedCharSequence> lines, int color) {
        if (lines.isEmpty()) return;
        // One extra pixel of spacing between lines.
        int lineH = font.lineHeight + 1;
        int totalH = lines.size() * lineH;
        // Stack upward from cy. For example, 3 lines with lineHeight 9 give lineH 10 and totalH
        // 30, so the first line starts at cy - 30.
        int y = cy - totalH;
        for (FormattedCharSequence seq : lines) {
            int w = font.width(seq);
            int x = cx - w / 2;
            // The background pads 2 px on each side and starts 1 px above the text.
            g.fill(x - 2, y - 1, x + w + 2, y + lineH - 1, BG_COLOR);
            g.text(font, seq, x, y, color, true);
            y += lineH;
        }
    }

    /** The block the player is currently aiming at (within look radius), or
     *  {@code null} if no block is crosshaired. */
    private static BlockPos crosshairBlockPos(LocalPlayer player) {
        // Picking only as far as the look radius means blocks beyond it never count as
        // crosshaired.
        HitResult hit = player.pick(ClientSettings.signalLookRadius, 0.0f, false);
        if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
            return bhr.getBlockPos();
        }
        return null;
    }
}
