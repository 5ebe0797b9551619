/*
 * Toggles long reach, either with a key (default U) or from a hub toggle. Both routes go through
 * toggle, which flips LongReachClientState.enabled, sends the new value in a LongReachPayload and
 * shows an on/off overlay message. Key presses are drained at the end of each client tick, and
 * only while both a player and a level exist.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.LongReachPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Default {@code U}. Press to toggle long reach; the new state is sent to the server. */
public final class LongReachHotkey {
    /**
     * Stays null until register runs, and onTick does nothing while it is null.
     */
    private static KeyMapping keyMapping;

    private LongReachHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.long_reach",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK
            .register(LongReachHotkey::onTick);
        // The hub shows the toggle as on when long reach is enabled; it is always available and
        // may pass a null player.
        HubToggleRegistry.register("key.redstone_inspector.long_reach",
            new HubToggleRegistry.Spec(() -> LongReachClientState.enabled, () -> true,
                () -> toggle(Minecraft.getInstance().player)));
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        // Presses made with no level or player stay queued in the key mapping until both exist.
        if (player == null || mc.level == null) return;
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        // Several presses within one tick toggle only once.
        if (fired) toggle(player);
    }

    public static void toggle(LocalPlayer player) {
        // The local flag flips even when player is null, so the hub state changes with nothing
        // sent.
        LongReachClientState.enabled = !LongReachClientState.enabled;
        // Without a player there is no connection to send on; joining a world sends the flag then.
        if (player != null) {
            ClientPlayNetworking.send(new LongReachPayload(LongReachClientState.enabled));
            player.sendOverlayMessage(Component.translatable(
                LongReachClientState.enabled ? "redstone_inspector.long_reach.on" : "redstone_inspector.long_reach.off"));
        }
    }
}
