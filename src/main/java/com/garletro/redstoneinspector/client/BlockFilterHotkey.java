/*
 * Registers a key mapping that defaults to P, a hub toggle entry under the same key id, and an
 * end-of-tick listener. When the key has fired and a player and level exist, the listener loads
 * the filter state and opens the filter screen. The hub entry does not open the screen: it reads
 * and flips the filter's active flag.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

/**
 * Default P key -- opens the {@link BlockFilterScreen}. The hub button flips
 * the master activation toggle in {@link BlockFilterClientState}.
 */
public final class BlockFilterHotkey {
    /**
     * Stays null until register runs, and onTick returns early until then.
     */
    private static KeyMapping keyMapping;

    private BlockFilterHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.filter_open",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P,
                KeybindCategories.GENERAL
        ));
        HubToggleRegistry.register("key.redstone_inspector.filter_open",
                new HubToggleRegistry.Spec(
                        BlockFilterClientState::isActive,
                        () -> true,
                        () -> BlockFilterClientState.setActive(!BlockFilterClientState.isActive())
                ));

        ClientTickEvents.END_CLIENT_TICK.register(BlockFilterHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        if (mc.player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // The state is loaded before the screen is built, so the screen opens on current data.
        BlockFilterClientState.ensureLoaded();
        mc.setScreen(new BlockFilterScreen());
    }
}
