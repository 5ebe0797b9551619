/*
 * Flips the shared ghostMode flag from either a key (default G) or a hub toggle, but only while
 * X-Ray is active, and saves the preference after each flip. The key is polled at the end of each
 * client tick and reports the new state in an overlay message. The hub action also sends the
 * updated state to the server through XrayClientNetworking. Both paths read and write the same
 * XrayClientState fields.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.xray.XrayClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Toggles X-Ray's "ghost" rendering of peeled blocks. Only meaningful while X-Ray is active. */
public final class XrayGhostHotkey {
    private XrayGhostHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.xray_ghost",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_G,
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(XrayGhostHotkey::onTick);

        HubToggleRegistry.register("key.redstone_inspector.xray_ghost",
            new HubToggleRegistry.Spec(
                () -> XrayClientState.ghostMode,
                // Greyed unless X-Ray is active.
                () -> XrayClientState.active,
                () -> {
                    // The active check is repeated here, so calling the action while X-Ray is off
                    // changes nothing.
                    if (!XrayClientState.active) return;
                    XrayClientState.ghostMode = !XrayClientState.ghostMode;
                    XrayPrefsStore.save();
                    XrayClientNetworking.send();
                }
            ));
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        // Presses are drained before the active check, so presses made while X-Ray is off are
        // thrown away and never applied later.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        if (!XrayClientState.active) return;  // ignore press when X-Ray is off

        XrayClientState.ghostMode = !XrayClientState.ghostMode;
        // The save happens after the flip, so the stored preference holds the new value.
        XrayPrefsStore.save();
        player.sendOverlayMessage(Component.translatable(
                XrayClientState.ghostMode
                        ? "redstone_inspector.xray.ghost_on"
                        : "redstone_inspector.xray.ghost_off"));
    }
}
