package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Listens for the region-locks keybind (unbound by default) and opens the
 * {@link RegionLocksScreen} when no other screen is open.
 *
 * <p>The keybind sits in {@link KeybindCategories#GENERAL} so users can rebind
 * it from Vanilla's Controls screen.
 */

public final class RegionLocksHubHotkey {

    private static KeyMapping keyMapping;

    private RegionLocksHubHotkey() {}

    public static void register() {
        // The UNKNOWN key code leaves the binding unbound until the user assigns one.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.region_locks_open",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(RegionLocksHubHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        // Presses made while a screen is open are already consumed above. They are dropped, not
        // deferred.
        if (mc.screen != null) return;  // don't open over an already-open screen
        mc.setScreen(new RegionLocksScreen());
    }
}
