/*
 * Flips the shared enabled flag from a key binding, polled each client tick, or from a Controls
 * Hub entry. When the flag ends up on and LinkedNetworkClientState reports inactive, it warns the
 * player. register must run first, because onTick returns while keyMapping is null.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Client hotkey and Hub toggle for the Dust Decay Inspector. On by
 * default; warns when turned on while the linked network view is off.
 */
public final class DustDecayHotkey {

    private DustDecayHotkey() {}

    /**
     * The flag starts true, and both the hub action and onTick write it.
     */
    public static volatile boolean enabled = true;
    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.dust_decay",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(DustDecayHotkey::onTick);

        HubToggleRegistry.register(
            "key.redstone_inspector.dust_decay",
            new HubToggleRegistry.Spec(
                () -> enabled,
                () -> true,
                () -> {
                    // The hub path shows no on/off message, only the possible linked-network
                    // warning. A null player is handled inside warnIfLinkedNetworkOff.
                    enabled = !enabled;
                    warnIfLinkedNetworkOff(Minecraft.getInstance().player);
                }));
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        // All queued presses are drained, so any number of presses within one tick gives a single
        // toggle.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        enabled = !enabled;
        player.sendOverlayMessage(
            Component.translatable(enabled
                ? "redstone_inspector.dust_decay.on"
                : "redstone_inspector.dust_decay.off"));
        // The check runs after the on/off message, so the warning is the last overlay sent.
        warnIfLinkedNetworkOff(player);
    }

    private static void warnIfLinkedNetworkOff(LocalPlayer player) {
        // The warning appears only when the flag is now on and a player exists.
        if (player == null || !enabled) return;
        if (LinkedNetworkClientState.isActive()) return;
        player.sendOverlayMessage(Component.translatable(
            "redstone_inspector.dust_decay.needs_linked_network"));
    }
}
