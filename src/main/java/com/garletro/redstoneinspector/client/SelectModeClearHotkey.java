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
 * Implements the clear-selection keybind. Unbound by default — the
 * user opts in via Controls.
 */
public final class SelectModeClearHotkey {
    private SelectModeClearHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.select_clear",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(SelectModeClearHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        // Null until register() runs.
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        // With no player, queued presses are not drained this tick.
        if (player == null) return;
        // Only fire while mode is active.
        if (!SelectModeClientState.modeActive) {
            // Drain the queue so a press while mode is off doesn't
            // surprise-clear when mode later turns on.
            while (ModifierKeybinds.consume(keyMapping)) { /* drain */ }
            return;
        }
        // Several presses in one tick produce one clear and one message.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        // Captured before clear() so the message reports how many cells were removed.
        int prev = SelectModeClientState.size();
        SelectModeClientState.clear();
        player.sendOverlayMessage(Component.translatable(
            "redstone_inspector.select_clear.cleared", prev));
    }
}
