/*
 * Registers a key mapping that defaults to the apostrophe key, plus an end-of-client-tick listener
 * that opens BookmarksScreen once a press has been consumed. register must run first; until then
 * the listener returns at once because keyMapping is null.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

/**
 * Opens the {@link BookmarksScreen} on demand. Default bind is the apostrophe
 * key (rebindable via the vanilla Controls menu — the keybind ID is
 * {@code key.redstone_inspector.bookmarks_open}).
 */
public final class BookmarksHotkey {
    private static KeyMapping keyMapping;

    private BookmarksHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.bookmarks_open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_APOSTROPHE,
                KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(BookmarksHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        // Without both a player and a level the loop below never runs, so no press is consumed
        // here.
        if (mc.player == null || mc.level == null) return;
        boolean fired = false;
        // Draining every pending press turns several presses within one tick into a single
        // setScreen call.
        while (ModifierKeybinds.consume(keyMapping)) {
            fired = true;
        }
        if (!fired) return;
        mc.setScreen(new BookmarksScreen());
    }
}
