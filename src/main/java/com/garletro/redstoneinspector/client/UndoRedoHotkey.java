/*
 * Registers an undo key (default Z) and an unbound redo key, and at the end of each client tick
 * turns their presses into requests sent to the server. Each key is drained on its own, so any
 * number of presses in one tick yields at most one request per key. The payload's boolean is false
 * for undo and true for redo. Nothing is sent while the player or level is missing, and an overlay
 * line confirms each request sent.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.UndoRedoPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class UndoRedoHotkey {
    private UndoRedoHotkey() {}
    private static KeyMapping undoKey;
    private static KeyMapping redoKey;

    public static void register() {
        undoKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.undo",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_Z,
                KeybindCategories.GENERAL));
        redoKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.redo",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(UndoRedoHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        // Only register sets both mappings, and until it runs this handler does nothing.
        if (undoKey == null || redoKey == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        // Only fire when the player is in a world.
        boolean undoFired = false;
        while (ModifierKeybinds.consume(undoKey)) undoFired = true;
        if (undoFired) {
            ClientPlayNetworking.send(new UndoRedoPayload(false));
            player.sendOverlayMessage(Component.translatable("redstone_inspector.undo.sent"));
        }
        // Redo is checked after undo, so if both keys fire in the same tick the server receives
        // the undo request first.
        boolean redoFired = false;
        while (ModifierKeybinds.consume(redoKey)) redoFired = true;
        if (redoFired) {
            ClientPlayNetworking.send(new UndoRedoPayload(true));
            player.sendOverlayMessage(Component.translatable("redstone_inspector.redo.sent"));
        }
    }
}
