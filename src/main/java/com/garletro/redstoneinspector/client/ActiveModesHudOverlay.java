package com.garletro.redstoneinspector.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Top-right translucent panel listing every active toggle feature (replace mode, rotate
 * mode, air-place, long-reach, global ghost, no-fall sneak). Renders only when at least one
 * is active.
 *
 * <p>Honours vanilla {@code hideGui} so F1 suppresses it. Order is fixed so the panel reads
 * the same from one toggle session to the next. Position is offset by the HUD settings.</p>
 */
public final class ActiveModesHudOverlay {
    private ActiveModesHudOverlay() {}

    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath(
            "redstone_inspector", "active_modes_hud");

    /** Translucent dark background. */
    private static final int BG_COLOR = 0x80000000;

    /**
     * One row of the panel: whether the mode is on, its translation key, and its ARGB text colour.
     */
    private record ModeEntry(boolean active, String labelKey, int color) {}

    public static void register() {
        // Attached after the hotbar, so the panel draws on top of it.
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, HUD_ID,
                new Readout());
    }

    private static final class Readout implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            // F1 hides the panel along with the rest of the HUD.
            if (mc.options.hideGui) return;
            if (mc.player == null || mc.level == null) return;

            // Ordered list — fixed positions so the readout doesn't reflow as toggles flick
            // on / off. Each mode has its own accent colour so it's scannable at a glance.
            List<ModeEntry> all = List.of(
                    new ModeEntry(ReplaceModeClientState.enabled,
                            "redstone_inspector.active.replace", 0xFFFF6E6E), // coral
                    new ModeEntry(BlockRotateClientState.rotateMode,
                            "redstone_inspector.active.rotate", 0xFFFFC857),  // gold
                    new ModeEntry(AirPlacementHotkey.enabled,
                            "redstone_inspector.active.air", 0xFF7EC8E3),     // sky
                    new ModeEntry(LongReachClientState.enabled,
                            "redstone_inspector.active.long_reach", 0xFFB388FF), // violet
                    new ModeEntry(GlobalGhostClientState.enabled,
                            "redstone_inspector.active.ghost", 0xFFB0E57C),   // light green
                    new ModeEntry(NoFallSneakState.enabled,
                            "redstone_inspector.active.no_fall_sneak", 0xFFE0E0E0) // light grey
            );

            // Filtering keeps the fixed order of all. The list is rebuilt every frame, so a toggle
            // shows up on the next frame.
            List<ModeEntry> active = new ArrayList<>();
            for (ModeEntry e : all) if (e.active) active.add(e);
            // When nothing is active, nothing is drawn, not even the background.
            if (active.isEmpty()) return;

            Font font = mc.font;
            int padding = 4;
            // One extra pixel between rows.
            int lineH = font.lineHeight + 1;
            int maxW = 0;
            for (ModeEntry e : active) {
                int w = font.width(Component.translatable(e.labelKey));
                if (w > maxW) maxW = w;
            }
            // The width follows the widest active label plus padding on both sides.
            int boxW = maxW + padding * 2;
            // The -1 drops the gap after the last row. With a line height of 9 and two rows: 2 *
            // 10 + 8 - 1 = 27.
            int boxH = (active.size() * lineH) + (padding * 2) - 1;

            int screenW = mc.getWindow().getGuiScaledWidth();
            // Anchored 4 px in from the top-right corner, shifted by the user's HUD offsets.
            int x = screenW - boxW - 4 + ClientSettings.hudActiveModesX;
            int y = 4 + ClientSettings.hudActiveModesY;

            // Background.
            g.fill(x, y, x + boxW, y + boxH, BG_COLOR);

            for (int i = 0; i < active.size(); i++) {
                ModeEntry e = active.get(i);
                Component line = Component.translatable(e.labelKey);
                int lineX = x + padding;
                // Row i sits i line heights below the top padding.
                int lineY = y + padding + (i * lineH);
                g.text(font, line, lineX, lineY, e.color, false);
            }
        }
    }

}
