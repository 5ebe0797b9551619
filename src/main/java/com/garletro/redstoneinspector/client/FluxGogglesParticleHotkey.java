/*
 * Toggles FluxGogglesClientState.particlesEnabled, which FluxGogglesClient checks before each
 * scan, from a per-tick key binding or a Controls Hub entry. Only the key path sends an on/off
 * overlay message. The key starts unbound, and onTick does nothing until register has set
 * keyMapping.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Client hotkey and Hub toggle for Flux Goggles particles. */
public final class FluxGogglesParticleHotkey {

    private static KeyMapping keyMapping;

    private FluxGogglesParticleHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.flux_particles",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));

        HubToggleRegistry.register(
            "key.redstone_inspector.flux_particles",
            new HubToggleRegistry.Spec(
                () -> FluxGogglesClientState.particlesEnabled,
                () -> true,
                () -> FluxGogglesClientState.particlesEnabled =
                    !FluxGogglesClientState.particlesEnabled));

        ClientTickEvents.END_CLIENT_TICK.register(FluxGogglesParticleHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        // Unlike the other hotkeys, this only requires a player, not a loaded level.
        if (player == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        FluxGogglesClientState.particlesEnabled = !FluxGogglesClientState.particlesEnabled;
        player.sendOverlayMessage(Component.translatable(
            FluxGogglesClientState.particlesEnabled
                ? "redstone_inspector.flux_particles.on"
                : "redstone_inspector.flux_particles.off"));
    }
}
