package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side hotkey for the {@link CoordinatesHudOverlay} HUD readout.
 * Toggles the readout at runtime; the key is bindable via Controls in
 * vanilla's options menu. Default key: {@code GLFW_KEY_SEMICOLON}.
 *
 * Toggling is silent: a one-shot actionbar pulse confirms the new
 * state but the HUD itself is the ongoing feedback.
 */
public final class CoordinatesHudHotkey {

    private CoordinatesHudHotkey() {}


    /**
     * Null until register runs; onTick does nothing before that.
     */
    private static KeyMapping keyMapping;

    /**
     * Call once during client init. Each call adds another key mapping, Hub entry and tick
     * listener.
     */
    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.coords_hud",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_SEMICOLON,
            KeybindCategories.GENERAL
        ));

        // Register with the Controls Hub so the player can
        // enable/disable the HUD overlay from the central panel.
        HubToggleRegistry.register(
            "key.redstone_inspector.coords_hud",
            new HubToggleRegistry.Spec(
                () -> CoordinatesHudOverlay.enabled,
                () -> true,
                () -> CoordinatesHudOverlay.enabled = !CoordinatesHudOverlay.enabled));
        ClientTickEvents.END_CLIENT_TICK.register(CoordinatesHudHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        // Outside a world, key presses are not consumed here.
        if (player == null || mc.level == null) return;

        // fired only notes that at least one press happened, so two presses in one tick toggle
        // once.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // Same flip as the Hub toggle, but only this path shows the actionbar message.
        CoordinatesHudOverlay.enabled = !CoordinatesHudOverlay.enabled;
        // Confirmation pulse, shown briefly above the hotbar.
        player.sendOverlayMessage(
            Component.translatable(CoordinatesHudOverlay.enabled
                ? "redstone_inspector.coords.on"
                : "redstone_inspector.coords.off"));
    }
}
