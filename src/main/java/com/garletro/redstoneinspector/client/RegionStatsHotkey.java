package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.RegionStatsEnablePayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Listens for the region-stats keybind (unbound by default) and flips
 * {@link RegionStatsClientState#enabled}. Every flip sends the new state
 * to the server. The toggle is also registered with {@link HubToggleRegistry}.
 */

public final class RegionStatsHotkey {

    private static KeyMapping keyMapping;

    private RegionStatsHotkey() {}

    public static void register() {
        // The UNKNOWN key code leaves the toggle unbound by default.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.region_stats_toggle",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(RegionStatsHotkey::onTick);
        // The hub entry calls the same flip as the key, so both paths send the new state and clear
        // stale stats.
        HubToggleRegistry.register("key.redstone_inspector.region_stats_toggle",
            new HubToggleRegistry.Spec(
                () -> RegionStatsClientState.enabled,
                () -> true,
                RegionStatsHotkey::flip
            ));
    }

    /** Send the current toggle state to the server. Does nothing without a
     *  connection. */
    public static void sendSubscription() {
        // Without a connection, the flip stays local and the server is not told.
        if (Minecraft.getInstance().getConnection() == null) return;
        ClientPlayNetworking.send(new RegionStatsEnablePayload(RegionStatsClientState.enabled));
    }

    private static void flip() {
        RegionStatsClientState.enabled = !RegionStatsClientState.enabled;
        sendSubscription();
        // When toggling OFF, drop any cached payload so the next ON doesn't
        // flash the previous frame's stats.
        if (!RegionStatsClientState.enabled) {
            // Cleared only when turning off. Turning on keeps any fields already present until the
            // server sends new ones.
            RegionStatsClientState.clear();
        }
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        flip();
        // The overlay message needs a player. The flip and send above happen either way.
        if (mc.player != null) {
            mc.player.sendOverlayMessage(Component.translatable(
                RegionStatsClientState.enabled
                    ? "redstone_inspector.region_stats.on"
                    : "redstone_inspector.region_stats.off"
            ));
        }
    }
}
