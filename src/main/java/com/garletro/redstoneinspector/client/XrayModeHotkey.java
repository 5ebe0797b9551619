/*
 * Binds M to cycle XrayClientState.mode on any client tick where the key was pressed and X-ray is
 * active. The new mode is then persisted and sent, and its name is shown as an overlay message.
 * Presses while X-ray is inactive are consumed without effect.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayMode;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class XrayModeHotkey {

	private static KeyMapping keyMapping;

	private XrayModeHotkey() {}

	public static void register() {
		// M cycles the X-ray mode.
		keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.redstone_inspector.xray_mode_cycle",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_M,
			KeybindCategories.GENERAL
		));
		ClientTickEvents.END_CLIENT_TICK.register(XrayModeHotkey::onTick);
	}

	private static void onTick(Minecraft mc) {
		if (keyMapping == null) return;
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null) return;

		// Presses are drained in a loop, so several presses within one tick advance the mode only
		// one step.
		boolean fired = false;
		while (ModifierKeybinds.consume(keyMapping)) fired = true;
		if (!fired) return;

		// Ignored while X-ray is inactive.
		if (!XrayClientState.active) return;

		XrayMode next = XrayClientState.mode.next();
		XrayClientState.mode = next;
		// Entering LINE mode resets depth to 0; switching to any other mode leaves depth
		// unchanged.
		if (next == XrayMode.LINE) {
			XrayClientState.depth = 0;
		}
		XrayPrefsStore.save();
		XrayClientNetworking.send();
		// The line message is shown only for LINE; any other mode gets the radius message.
		player.sendOverlayMessage(Component.translatable(
			next == XrayMode.LINE
				? "redstone_inspector.xray.mode_line"
				: "redstone_inspector.xray.mode_radius"));
	}
}
