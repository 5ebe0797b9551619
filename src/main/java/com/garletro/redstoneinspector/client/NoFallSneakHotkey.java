/*
 * Gives the no-fall-sneak flag in NoFallSneakState two switches: an unbound key mapping, polled at
 * the end of every client tick, and an entry in HubToggleRegistry. The key path flips the flag and
 * shows an on/off overlay message. The hub entry's lambdas flip it with no message.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class NoFallSneakHotkey {
    /**
     * Null until register runs; onTick returns early while it is null.
     */
    private static KeyMapping keyMapping;

    private NoFallSneakHotkey() {
    }

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.no_fall_sneak",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));

        // The three lambdas read the flag, supply a constant true and flip the flag;
        // HubToggleRegistry decides when each is used.
        HubToggleRegistry.register(
                "key.redstone_inspector.no_fall_sneak",
                new HubToggleRegistry.Spec(
                        () -> NoFallSneakState.enabled,
                        () -> true,
                        () -> NoFallSneakState.enabled = !NoFallSneakState.enabled));

        ClientTickEvents.END_CLIENT_TICK.register(NoFallSneakHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) {
            return;
        }

        LocalPlayer player = mc.player;
        // Returning before consume leaves clicks queued, so presses made without a player are
        // handled on the first tick that has one.
        if (player == null) {
            return;
        }

        boolean fired = false;
        // Several presses in one tick flip the flag only once, because the loop only records that
        // some press happened.
        while (ModifierKeybinds.consume(keyMapping)) {
            fired = true;
        }
        if (!fired) {
            return;
        }

        NoFallSneakState.enabled = !NoFallSneakState.enabled;
        player.sendOverlayMessage(Component.translatable(
                NoFallSneakState.enabled
                        ? "redstone_inspector.no_fall_sneak.on"
                        : "redstone_inspector.no_fall_sneak.off"));
    }
}
