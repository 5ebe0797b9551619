package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.SwapInventoryRowPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The cycle key (default B) walks which inventory row's items appear on the HUD:
 * off {@code 0 → 1 → 2 → 3} and wrap back to off. The swap key (default V) asks
 * the server to swap with the currently visible row; with no row visible it only
 * shows a hint.
 */
public final class InventoryRowHotkey {

    private InventoryRowHotkey() {}

    private static KeyMapping cycleKey;
    private static KeyMapping swapKey;

    public static void register() {
        cycleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.inv_row_cycle",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_B,
                KeybindCategories.GENERAL
        ));
        swapKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.inv_row_swap",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_V,
                KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(InventoryRowHotkey::onTick);
    }

    /**
     * Both keys drain all queued presses and act at most once per tick.
     */
    private static void onTick(Minecraft mc) {
        if (cycleKey == null || swapKey == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(cycleKey)) fired = true;
        if (fired) {
            // The overlay names the new row, including "none" after wrapping from 3.
            int next = InventoryRowClientState.cycleNext();
            player.sendOverlayMessage(Component.translatable(
                    "redstone_inspector.inv_row.view", Component.literal(rowName(next))));
        }

        fired = false;
        while (ModifierKeybinds.consume(swapKey)) fired = true;
        if (fired) {
            int row = InventoryRowClientState.visibleRowIndex;
            // 0 means no row is shown, so there is nothing to swap with; only the hint is shown.
            if (row < 1 || row > 3) {
                player.sendOverlayMessage(Component.translatable("redstone_inspector.inv_row.no_row"));
                // Ending the tick here is harmless because the swap is the last step.
                return;
            }
            // The row sent is the same 1..3 index the HUD uses to pick slots.
            ClientPlayNetworking.send(new SwapInventoryRowPayload(row, -1));
        }
    }

    /** Pretty-print a row index for the overlay message. 1/2/3 = rows, 0 = off. */
    private static String rowName(int row) {
        // Any value outside 0..3 prints "?"; cycleNext only produces 0..3.
        return switch (row) {
            case 0 -> "none";
            case 1 -> "row 1 (top)";
            case 2 -> "row 2";
            case 3 -> "row 3 (above hotbar)";
            default -> "?";
        };
    }
}
