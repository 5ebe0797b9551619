package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.store.RegionData;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * HUD overlay that names the flux region the player is currently inside,
 * shown only while flux goggles are worn and region display is enabled.
 *
 * <p>Smallest-volume region wins when the player is inside overlapping
 * regions.</p>
 *
 * <p>The HUD position offsets {@link ClientSettings#hudRegionLabelX} and
 * {@link ClientSettings#hudRegionLabelY} pixel-nudge the centered name plate
 * (a {@code 0,0} offset is horizontally centered near the top edge).</p>
 */
public final class RegionLabelHudOverlay {
    /** Translucent background fill for readability. */
    private static final int BG_COLOR = 0x80_000000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /** Swatch size and gap to the text; the whole HUD is just
     *  "▮ Region Name". */
    private static final int SWATCH_SIZE = 8;
    private static final int SWATCH_GAP = 4;
    private static final int PAD_X = 4;
    private static final int PAD_Y = 2;
    /** Distance from the top of the screen before user offsets. */
    private static final int TOP_MARGIN = 8;

    private RegionLabelHudOverlay() {}

    public static void register() {
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("redstone_inspector", "regions_hud"),
            RegionLabelHudOverlay::renderHud);
    }

    private static void renderHud(GuiGraphicsExtractor g, DeltaTracker dt) {
        // The cheap checks run before the scan over every region.
        if (!RegionsClientState.displayEnabled) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        // Only the head slot counts. Goggles held or carried elsewhere do not show the plate.
        if (!player.getItemBySlot(EquipmentSlot.HEAD).is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM)) return;

        Vec3 eye = player.getEyePosition();
        RegionData smallest = null;
        double smallestVol = Double.MAX_VALUE;
        for (RegionData r : RegionLabelClientStore.all()) {
            AABB b = r.bbox();
            // The test uses the eye position, not the feet. Bounds are inclusive, so an eye
            // exactly on a max face still counts as inside.
            if (eye.x < b.minX || eye.x > b.maxX) continue;
            if (eye.y < b.minY || eye.y > b.maxY) continue;
            if (eye.z < b.minZ || eye.z > b.maxZ) continue;
            // The strict < keeps the first region seen when two share a volume, so ties follow the
            // store's iteration order.
            double v = (b.maxX - b.minX) * (b.maxY - b.minY) * (b.maxZ - b.minZ);
            if (v < smallestVol) {
                smallestVol = v;
                smallest = r;
            }
        }
        if (smallest == null) return;

        Font font = mc.font;
        // The placeholder is a literal, not a translated string.
        String displayName = smallest.name().isEmpty() ? "(unnamed region)" : smallest.name();
        Component text = Component.literal(displayName);
        int textW = font.width(text);
        int contentW = SWATCH_SIZE + SWATCH_GAP + textW;

        // Centered baseline plus the user-tunable offset.
        int screenW = g.guiWidth();
        // For screenW 427 and contentW 60, x = 183 before the offset. Offsets are not clamped and
        // can push the plate off-screen.
        int x = (screenW - contentW) / 2 + ClientSettings.hudRegionLabelX;
        // Anchor is the top edge.
        int y = TOP_MARGIN + ClientSettings.hudRegionLabelY;

        // Background fill.
        g.fill(x - PAD_X, y - PAD_Y,
               x + contentW + PAD_X,
               y + font.lineHeight + PAD_Y,
               BG_COLOR);

        // Color swatch in the region's color, vertically centered on the text.
        int swatchY = y + (font.lineHeight - SWATCH_SIZE) / 2;
        g.fill(x, swatchY, x + SWATCH_SIZE, swatchY + SWATCH_SIZE, smallest.colorArgb());

        g.text(font, text, x + SWATCH_SIZE + SWATCH_GAP, y, TEXT_COLOR, false);
    }
}
