package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.select.SelectModeClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Toggles Select Mode ({@link SelectModeClientState#modeActive}). Bound to K by default and
 * also exposed as a hub toggle.
 */
public final class SelectModeHotkey {

    private SelectModeHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.select_mode",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_K,
                KeybindCategories.GENERAL));
        // The hub entry reads modeActive and calls the same toggle as the key. Only the key path
        // shows the on/off overlay message.
        HubToggleRegistry.register("key.redstone_inspector.select_mode",
                new HubToggleRegistry.Spec(
                        () -> SelectModeClientState.modeActive,
                        () -> true,
                        SelectModeHotkey::toggle));
        ClientTickEvents.END_CLIENT_TICK.register(SelectModeHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        toggle();
        // Confirm the new state in the overlay.
        player.sendOverlayMessage(Component.translatable(SelectModeClientState.modeActive
                ? "redstone_inspector.select_mode.on" : "redstone_inspector.select_mode.off"));
    }

    /** Toggle Select Mode. Clears grab-mid-state when turning off so we never leave the user
     *  stuck with a grab open and no way to commit/cancel once mode is gone. */
    private static void toggle() {
        // Grab state is cleared only when mode is being switched off while a grab is open. Turning
        // mode on leaves it as is.
        if (SelectModeClientState.modeActive && SelectModeClientState.grabbing) {
            SelectModeClientState.grabbing = false;
            SelectModeClientState.grabOffset = BlockPos.ZERO;
        }
        SelectModeClientState.modeActive = !SelectModeClientState.modeActive;
    }
}
