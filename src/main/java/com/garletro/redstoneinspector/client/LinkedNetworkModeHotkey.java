/*
 * Lets the player switch the linked-network walk between LOGIC and ADJACENCY, either with a key
 * that is unbound by default or from a hub toggle. Both routes call cycle, which flips the shared
 * walkMode in LinkedNetworkClientState and shows the new mode as an overlay message. If a walk is
 * active and has a seed, cycle also asks the server for the network again, from that seed in the
 * new mode. Key presses are read at the end of each client tick.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.LinkedNetworkRequestPayload;
import com.garletro.redstoneinspector.redstone.LinkedNetworkMode;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Walk mode cycle, unbound by default. Each press toggles between LOGIC and ADJACENCY; while the
 * walk is active the network is requested again from the same seed in the new mode.
 */
public final class LinkedNetworkModeHotkey {
    /**
     * Stays null until register runs, and onTick does nothing while it is null.
     */
    private static KeyMapping keyMapping;

    private LinkedNetworkModeHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.linked_network_mode",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), // Unbound by default.
            KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK
            .register(LinkedNetworkModeHotkey::onTick);
        // The hub shows the toggle as on only in LOGIC mode, and it is always available; its
        // action passes the current player, which may be null.
        HubToggleRegistry.register("key.redstone_inspector.linked_network_mode",
            new HubToggleRegistry.Spec(
                () -> LinkedNetworkClientState.walkMode == LinkedNetworkMode.LOGIC,
                () -> true,
                () -> cycle(Minecraft.getInstance().player)));
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null) return;
        // The loop below drains every queued press, but cycle runs at most once per tick, so two
        // presses in the same tick flip the mode only once.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        cycle(player);
    }

    public static void cycle(LocalPlayer player) {
        // Two-way flip: LOGIC becomes ADJACENCY, and any other value becomes LOGIC.
        LinkedNetworkClientState.walkMode = LinkedNetworkClientState.walkMode == LinkedNetworkMode.LOGIC
            ? LinkedNetworkMode.ADJACENCY
            : LinkedNetworkMode.LOGIC;
        if (player != null) {
            player.sendOverlayMessage(Component.translatable(LinkedNetworkClientState.walkMode == LinkedNetworkMode.LOGIC
                ? "redstone_inspector.linked.mode_logic"
                : "redstone_inspector.linked.mode_adjacency"));
        }
        // The mode goes out as its ordinal, so reordering the LinkedNetworkMode constants changes
        // the value the request carries.
        if (LinkedNetworkClientState.isActive() && LinkedNetworkClientState.seedPos != null) {
            ClientPlayNetworking.send(new LinkedNetworkRequestPayload(
                LinkedNetworkClientState.seedPos, LinkedNetworkClientState.walkMode.ordinal()));
        }
    }
}
