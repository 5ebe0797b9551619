/*
 * Registers an unbound key mapping, a hub toggle for the flash mode and an end-of-tick listener.
 * When the key fires and a player exists, the listener flips the mode and shows the new state as
 * an overlay message. Both the key and the hub go through setEnabled, which clears queued flashes
 * when turning off and sends the new flag to the server.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Unbound key that toggles the render-only block-update "flash" mode. */
public final class BlockFlashHotkey {
    /**
     * Null until register runs, and onTick skips work while it is.
     */
    private static KeyMapping keyMapping;

    private BlockFlashHotkey() {}

    public static void register() {
        // Unbound by default.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.block_flash",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN,
                KeybindCategories.GENERAL
        ));
        HubToggleRegistry.register("key.redstone_inspector.block_flash",
                new HubToggleRegistry.Spec(
                        BlockFlashClientState::isEnabled,
                        () -> true,
                        () -> BlockFlashClientState.setEnabled(!BlockFlashClientState.isEnabled())
                ));
        ClientTickEvents.END_CLIENT_TICK.register(BlockFlashHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // The next state is computed first, so the overlay message matches the value just sent.
        boolean next = !BlockFlashClientState.isEnabled();
        BlockFlashClientState.setEnabled(next);
        player.sendOverlayMessage(Component.translatable(next
                ? "redstone_inspector.block_flash.on"
                : "redstone_inspector.block_flash.off"));
    }
}
