package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Keybind that opens {@link ClientSettingsScreen} directly on the client.
 */
public final class ClientSettingsHotkey {

    private static KeyMapping keyMapping;

    private ClientSettingsHotkey() {}

    public static void register() {
        // The mapping is registered with no default key (UNKNOWN), so the player must bind it
        // before it does anything.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.settings_open",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(ClientSettingsHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        // Drain every queued press so none is left over for a later tick.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        // Presses are drained before the open-screen check, so a press made while a screen is open
        // never fires later, once that screen closes.
        if (!fired) return;
        // Drop the press while another screen is open.
        if (mc.screen != null) return;
        mc.setScreen(new ClientSettingsScreen());
    }
}
