package com.garletro.redstoneinspector.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the single row currently selected by {@link InventoryRowClientState}
 * as a 9-slot item-bar floating above the hotbar, with the column of the
 * selected hotbar slot highlighted. Position is offset by {@link ClientSettings}.
 */
public final class InventoryRowHudOverlay {

    /** Slot size matches vanilla hotbar (20 = 16 item + 4 pad). */
    private static final int SLOT_W = 20;
    /** 9 slots + 1-px frame around the whole bar so it visually matches the hotbar. */
    private static final int ROW_W = 9 * SLOT_W + 2;
    /** 18-px item + 2 padding per side + 2 frame borders = 22. */
    private static final int ROW_H = 18 + 4;

    /** Baseline clearance between row-bar and vanilla hotbar. */
    private static final int Y_OFFSET_ABOVE_HOTBAR = 24;

    /** Translucent slot color — dark background. */
    private static final int SLOT_BG = 0x80_00_00_00;
    /** Subtle grey border so the bar reads as a boxed thing even against the sky. */
    private static final int SLOT_FRAME = 0xFF_50_50_50;

    private InventoryRowHudOverlay() {}

    /**
     * addLast draws this after the other registered HUD elements, so it sits on top.
     */
    public static void register() {
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("redstone_inspector", "inv_row_hud"),
                InventoryRowHudOverlay::renderHud);
    }

    private static void renderHud(GuiGraphicsExtractor g, DeltaTracker dt) {
        int row = InventoryRowClientState.visibleRowIndex;   // 0 = off, 1..3 = main-inventory rows
        // 0 is off; any value outside 1..3 is also ignored, so it never reads slots past the main
        // inventory.
        if (row < 1 || row > 3) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        if (mc.screen != null) return;   // stay out of inventory screens etc.

        Inventory inv = player.getInventory();
        // Vanilla inventory layout: 0-8 = hotbar, 9-17 = row 1, 18-26 = row 2, 27-35 = row 3.
        int rowStart = row * 9;

        int screenW = g.guiWidth();
        int screenH = g.guiHeight();

        // Centered horizontally, sitting just above the hotbar.
        int barX = (screenW - ROW_W) / 2 + ClientSettings.hudInventoryRowX;
        // Example: a 320×240 GUI with zero offsets gives barX = (320 - 182) / 2 = 69 and barY =
        // 240 - 22 - 24 = 194.
        int barY = screenH - ROW_H - Y_OFFSET_ABOVE_HOTBAR + ClientSettings.hudInventoryRowY;

        // Translucent background + subtle 1-px frame, so the row reads as a unit.
        g.fill(barX, barY, barX + ROW_W, barY + ROW_H, SLOT_BG);
        // These four fills are 1-px edges drawn inside the background rectangle, not outside it.
        g.fill(barX, barY,              barX + ROW_W, barY + 1, SLOT_FRAME);
        g.fill(barX, barY + ROW_H - 1,  barX + ROW_W, barY + ROW_H, SLOT_FRAME);
        g.fill(barX, barY,              barX + 1, barY + ROW_H, SLOT_FRAME);
        g.fill(barX + ROW_W - 1, barY,  barX + ROW_W, barY + ROW_H, SLOT_FRAME);

        int contentY = barY + 3;   // 1 frame + 2 padding
        // The hotbar index 0..8 is compared against column i; any value outside 0..8 highlights no
        // column.
        int selected = inv.getSelectedSlot();
        // Selection highlight: translucent amber fill + gold frame.
        /** Translucent amber fill. */
        final int SELECTED_BG    = 0x60_FF_CC_00;
        /** Opaque gold frame. */
        final int SELECTED_FRAME = 0xFF_FF_D0_40;
        for (int i = 0; i < 9; i++) {
            // Column 8 starts at barX + 3 + 160 = barX + 163; its 16-px item ends at 179, inside
            // the 182-px bar.
            int slotX = barX + 3 + i * SLOT_W;
            int slotY = contentY;
            boolean isSelected = (i == selected);
            if (isSelected) {
                // The highlight box runs from slotX - 2 to slotX + 18 and from slotY - 2 to slotY
                // + 18, with 1-px gold edges on its inner border.
                g.fill(slotX - 2, slotY - 2, slotX + SLOT_W - 2, slotY + 18, SELECTED_BG);
                g.fill(slotX - 2, slotY - 2, slotX + SLOT_W - 2, slotY - 1, SELECTED_FRAME);
                g.fill(slotX - 2, slotY + 17, slotX + SLOT_W - 2, slotY + 18, SELECTED_FRAME);
                g.fill(slotX - 2, slotY - 2, slotX - 1, slotY + 18, SELECTED_FRAME);
                g.fill(slotX + SLOT_W - 3, slotY - 2, slotX + SLOT_W - 2, slotY + 18, SELECTED_FRAME);
            }
            // Example: row 2, column 4 reads slot 18 + 4 = 22.
            ItemStack stack = inv.getItem(rowStart + i);
            // Empty slots draw only the background.
            if (!stack.isEmpty()) {
                g.item(stack, slotX, slotY);
            }
        }
    }
}
