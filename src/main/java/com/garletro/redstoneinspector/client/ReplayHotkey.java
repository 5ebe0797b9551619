/*
 * Registers a key mapping with no default key and an end-of-tick handler. On each tick the handler
 * drains every pending press through ModifierKeybinds.consume, and it opens ReplayScreen only if
 * at least one press fired and no other screen is open.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Top-level entry point to the replay system.
 *
 * <p>One keybind, one ticker. Pressing the keybind opens {@link ReplayScreen}
 * when no other screen is open.
 */
public final class ReplayHotkey {

    private ReplayHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.replay_open",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(ReplayHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        // Presses made while another screen is open are dropped, not deferred.
        if (mc.screen != null) return;
        mc.setScreen(new ReplayScreen());
    }
}
