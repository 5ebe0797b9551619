/*
 * Registers an unbound copy key and, at the end of each client tick, copies the current selection
 * into SelectClipboardClientState when it was pressed. The player is told the outcome through an
 * overlay message. Outside select mode, or with an empty selection, a hint is shown and the
 * clipboard keeps its old contents.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.select.SelectModeClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * "Copy the current selection" keybind (default unbound). Only copies while
 * select mode is active and a non-empty selection exists; outside that,
 * prints a hint instead of silently no-op'ing.
 */
public final class SelectCopyHotkey {
    private SelectCopyHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.select_copy",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(SelectCopyHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        // Without a player, returns before consuming, so presses are not handled this tick.
        if (player == null) return;
        // Several presses queued in one tick collapse into a single copy.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        if (!SelectModeClientState.modeActive) {
            player.sendOverlayMessage(Component.translatable(
                "redstone_inspector.select.copy_not_in_mode"));
            return;
        }
        if (SelectModeClientState.size() == 0) {
            player.sendOverlayMessage(Component.translatable(
                "redstone_inspector.select.copy_empty"));
            return;
        }
        // The snapshot's iteration order becomes the clipboard's flat-index order.
        SelectClipboardClientState.set(SelectModeClientState.snapshot());
        // Reports the new clipboard size, which equals the number of snapshot positions.
        player.sendOverlayMessage(Component.translatable(
            "redstone_inspector.select.copied",
            SelectClipboardClientState.size()));
    }
}
