/*
 * Opens MacrosScreen from one key that starts unbound: register adds the mapping and an
 * end-of-tick listener, and each tick drains its queued presses through ModifierKeybinds, opening
 * the screen once if any were queued and no screen is open.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Hotkey for the Macros panel: one press opens {@link MacrosScreen}
 * when no other screen is open. Presses are read through
 * {@link ModifierKeybinds}.
 */
public final class MacrosHotkey {
    private static KeyMapping keyMapping;

    private MacrosHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.macros_open",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(MacrosHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // The presses are already drained at this point, so one made while a screen is open is
        // dropped rather than held for later.
        if (mc.screen != null) return;
        mc.setScreen(new MacrosScreen());
    }
}
