package com.garletro.redstoneinspector.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Client HUD readout that shows the player's current block coords +
 * the targeted block's coords + the light level at the targeted block.
 * Useful while building mob-farm pads / spawner pens — the player can
 * verify light levels without leaving the game view.
 *
 * <h3>Layout</h3>
 * Top-left of the screen (offset by the HUD settings), two lines:
 * <pre>
 *   P 10 64 -20  S  L6 (b6 s2)
 *   T 20 65 -18  N  L0 (b0 s0) *spawn
 * </pre>
 * <ul>
 *   <li>Line 1 (P): player position (X / Y / Z), facing direction (S
 *       (south) for this example), and the light level at the player's
 *       own block ({@code L6} = max · {@code (b6 s2)} = block light 6
 *       / sky light 2 breakdown).</li>
 *   <li>Line 2 (T): targeted block position + the face of the targeted
 *       block that was hit + light level at the targeted block
 *       position + spawnability hint ({@code *spawn} when the block
 *       light above the target is &le; 7, omitted otherwise).</li>
 * </ul>
 *
 * <h3>Toggle via hotkey</h3>
 * The overlay is invisible when {@link #enabled} is {@code false}
 * (default). The client-side {@link CoordinatesHudHotkey} flips this
 * flag at runtime.
 */
public final class CoordinatesHudOverlay {

    private CoordinatesHudOverlay() {}


    private static final Identifier HUD_ID =
        Identifier.fromNamespaceAndPath("redstone_inspector", "coords_hud");

    /** Visibility toggle. Default off — players flip on via the
     *  {@link CoordinatesHudHotkey}. */
    public static volatile boolean enabled = false;

    /**
     * Attached after the vanilla hotbar layer, so the box draws above it.
     */
    public static void register() {
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.HOTBAR, HUD_ID, new HudReadout());
    }

    private static final class HudReadout implements HudElement {

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            // While hidden, no light lookups or layout happen.
            if (!enabled) return;
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer p = mc.player;
            ClientLevel lvl = mc.level;
            // No player or world: draw nothing.
            if (p == null || lvl == null) return;

            Font font = mc.font;
            // The settings offsets move the box from a 4 px base margin.
            int x = 4 + ClientSettings.hudCoordsX;   // user-editable offset
            int y = 4 + ClientSettings.hudCoordsY;
            int lineH = 11;
            int bg = 0x80000000;
            int textColor = 0xFFCCEEFF;
            int dimColor  = 0xFFAAAAAA;

            // ── Player line ───────────────────────────────────────────
            BlockPos pPos = BlockPos.containing(p.getX(), p.getY(), p.getZ());
            int playerSky = lvl.getBrightness(LightLayer.SKY, pPos);
            int playerBlock = lvl.getBrightness(LightLayer.BLOCK, pPos);
            // L is the brighter of the two layers; b6 s2 gives L6.
            int playerLight = Math.max(playerSky, playerBlock);
            String facing = facingAbbrev(p.getYRot());
            Component selfLine = Component.literal(String.format(
                "P %d %d %d  %s  L%d (b%d s%d)",
                pPos.getX(), pPos.getY(), pPos.getZ(),
                facing, playerLight, playerBlock, playerSky));

            // ── Targeted line ────────────────────────────────────────
            Component targetLine = null;
            HitResult hit = mc.hitResult;
            // Only block hits fill the second line. Misses and entity hits leave targetLine null
            // and the box shrinks to one line.
            if (hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
                BlockPos tp = bhr.getBlockPos();
                Direction face = bhr.getDirection();
                int tSky = lvl.getBrightness(LightLayer.SKY, tp);
                int tBlock = lvl.getBrightness(LightLayer.BLOCK, tp);
                int tLight = Math.max(tSky, tBlock);
                // Spawn check uses the block-light at the POSITION ABOVE
                // the targeted block (where a mob would stand); the L
                // values report the targeted block's own light.
                BlockPos above = tp.above();
                // Only block light counts for the hint; sky light is ignored.
                int spawnLight = lvl.getBrightness(LightLayer.BLOCK, above);
                // Inclusive: block light 7 still shows *spawn, 8 does not.
                boolean canSpawn = spawnLight <= 7;
                targetLine = Component.literal(String.format(
                    "T %d %d %d  %s  L%d (b%d s%d) %s",
                    tp.getX(), tp.getY(), tp.getZ(),
                    face.getName().substring(0, 1).toUpperCase(),
                    tLight, tBlock, tSky,
                    canSpawn ? "*spawn" : ""));
            }

            // ── Render ───────────────────────────────────────────────
            int wSelf = font.width(selfLine);
            int wTarget = targetLine == null ? 0 : font.width(targetLine);
            // The box is 8 px wider than the longest line.
            int boxW = Math.max(wSelf, wTarget) + 8;
            // One line gives 1 * 11 + 6 = 17 px; two lines give 28 px.
            int boxH = (targetLine == null ? 1 : 2) * lineH + 6;
            // Shifted 2 px up and left to leave a margin around the text.
            g.fill(x - 2, y - 2, x + boxW, y + boxH - 2, bg);
            g.text(font, selfLine, x, y, textColor, false);
            if (targetLine != null) {
                g.text(font, targetLine, x, y + lineH, dimColor, false);
            }
        }
    }

    /** 8-point compass abbreviation for the player yaw. */
    private static String facingAbbrev(float yawDeg) {
        // Minecraft yaw 0 = south (+Z), 90 = west, 180 = north, 270 = east
        float y = ((yawDeg % 360) + 360) % 360;
        // Order follows yaw in 45° steps: 0 S, 45 SW, 90 W, 135 NW, 180 N, and so on.
        String[] eightWay = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        // Rounds to the nearest sector; % 8 folds the top back to S. Yaw 350 gives 7.78, rounded
        // 8, then 0 = S. Yaw -90 normalizes to 270, giving 6 = E.
        int idx = Math.round(y / 45f) % 8;
        return eightWay[idx];
    }
}
