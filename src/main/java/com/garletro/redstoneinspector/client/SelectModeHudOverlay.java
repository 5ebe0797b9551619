/*
 * Draws a status box after the vanilla hotbar whenever Select Mode is on and the GUI is not
 * hidden. While grabbing it shows the live offset, the selection size and the rotation in degrees
 * in gold, and otherwise the selection size in light blue, each with a second line of key hints.
 * The box sits at a fixed base position shifted by the user's HUD offsets from ClientSettings, and
 * its width follows the wider of the two lines.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.select.SelectModeClientState;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * On-screen status readout rendered while Select Mode is active, showing whether the player
 * is selecting or grabbing, with the matching key hints.
 */
public final class SelectModeHudOverlay {

    private SelectModeHudOverlay() {}

    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath(
            "redstone_inspector", "select_mode_hud");

    /**
     * The colors are ARGB: the background is black at about half alpha, and both text colors are
     * fully opaque.
     */
    private static final int BG_COLOR         = 0x80000000;
    private static final int SELECT_COLOR     = 0xFF00BFFF;
    private static final int GRAB_COLOR       = 0xFFFFD700;

    public static void register() {
        // Attaching after the hotbar means the hotbar is drawn first, so the box is drawn over it
        // where they overlap.
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, HUD_ID, new SelectHudReadout());
    }

    private static final class SelectHudReadout implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            if (!SelectModeClientState.modeActive) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.options.hideGui) return;
            Font font = mc.font;

            Component header;
            Component hints;
            int color;

            if (SelectModeClientState.grabbing) {
                BlockPos o = SelectModeClientState.grabOffset;
                // The rotation is shown in degrees, so 3 steps appear as 270.
                header = Component.translatable("redstone_inspector.select.hud_grab",
                        o.getX(), o.getY(), o.getZ(), SelectModeClientState.size(),
                        SelectModeClientState.rotationSteps * 90);
                hints = Component.translatable("redstone_inspector.select.hud_grab_hints");
                color = GRAB_COLOR;
            } else {
                header = Component.translatable("redstone_inspector.select.hud_select",
                        SelectModeClientState.size());
                hints = Component.translatable("redstone_inspector.select.hud_select_hints");
                color = SELECT_COLOR;
            }

            // The base corner (4,28) is shifted by the configured HUD offsets, which may be
            // negative.
            int x = 4 + ClientSettings.hudSelectModeX;
            int y = 28 + ClientSettings.hudSelectModeY;
            int wHeader = font.width(header);
            int wHints = font.width(hints);
            int w = Math.max(wHeader, wHints);
            int boxW = w + 8;
            // The height covers two text lines, the 2-pixel gap between them and padding. With a
            // line height of 9 this gives 26.
            int boxH = font.lineHeight * 2 + 8;

            // The fill starts 2 pixels above and left of the text. With a header 100 wide and
            // hints 80 wide, boxW is 108 and the box spans from x-2 to x+108.
            g.fill(x - 2, y - 2, x + boxW, y + boxH - 2, BG_COLOR);
            g.text(font, header, x, y,                       color, false);
            g.text(font, hints,  x, y + font.lineHeight + 2, color, false);
        }
    }
}
