package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Keybind that opens the Redstone Inspector mod hub ({@link RedstoneInspectorHubScreen}),
 * default key J.
 */
public final class HubHotkey {

    private HubHotkey() {}

    /**
     * Stays null until register(); onTick checks this.
     */
    private static KeyMapping keyMapping;

    /** The hub-open mapping; {@code null} before {@link #register()}. */
    public static KeyMapping keyMapping() {
        return keyMapping;
    }

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.hub_open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_J,
                KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(HubHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;

        // Presses are drained before the screen check, so a press made while another screen is
        // open is discarded, not deferred.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        if (mc.screen != null) return;   // don't steal input from other screens

        mc.setScreen(new RedstoneInspectorHubScreen());
    }
}
