package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

/**
 * {@link KeyMapping} that opens the command history screen while in a world.
 * Presses are read through {@link ModifierKeybinds}.
 */
public final class CommandHistoryHotkey {

    private CommandHistoryHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.cmdhist_open",
                InputConstants.Type.KEYSYM,
                // GLFW key code 92 (backslash)
                GLFW.GLFW_KEY_BACKSLASH,
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(CommandHistoryHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        // Null until register runs.
        if (keyMapping == null) return;
        // Presses are not drained outside a world.
        if (mc.player == null || mc.level == null) return;

        // Drain all buffered presses; open the screen once if any were queued.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        // `\` is also the replay play key, which owns it while a scrub session runs.
        if (!fired || ReplayScrubClientState.isActive()) return;

        mc.setScreen(new CommandHistoryScreen());
    }
}
