/*
 * Binds a key, N by default, that toggles XrayClientState.interactThroughPeel. The same toggle is
 * exposed through HubToggleRegistry, together with suppliers for its current value and for whether
 * it is available. Both paths change the flag only while X-ray is active, then persist it with
 * XrayPrefsStore.save and push it with XrayClientNetworking.send.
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

// Hotkey that flips the interact-through-peel toggle. Also registered with HubToggleRegistry.
public final class XrayInteractToggleHotkey {

	/**
	 * Stays null until register runs; onTick returns early while it is null.
	 */
	private static KeyMapping keyMapping;

	private XrayInteractToggleHotkey() {}

	public static void register() {
		keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.redstone_inspector.xray_interact",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_N,
			KeybindCategories.GENERAL
		));
		ClientTickEvents.END_CLIENT_TICK.register(XrayInteractToggleHotkey::onTick);

		// The Spec supplies the current value, the enabled condition (X-ray active) and the
		// action. When X-ray is inactive the hub action silently does nothing, while the key path
		// shows a hint.
		HubToggleRegistry.register("key.redstone_inspector.xray_interact", new HubToggleRegistry.Spec(
			() -> XrayClientState.interactThroughPeel,
			() -> XrayClientState.active,
			() -> {
				if (!XrayClientState.active) return;
				XrayClientState.interactThroughPeel = !XrayClientState.interactThroughPeel;
				XrayPrefsStore.save();
				XrayClientNetworking.send();
			}
		));
	}

	private static void onTick(Minecraft mc) {
		if (keyMapping == null) return;
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null) return;

		// Every press queued this tick is drained, so several presses within one tick toggle the
		// flag only once.
		boolean fired = false;
		while (ModifierKeybinds.consume(keyMapping)) fired = true;
		if (!fired) return;

		// Outside an active X-ray session, only show a hint.
		if (!XrayClientState.active) {
			player.sendOverlayMessage(Component.translatable(
				"redstone_inspector.xray.interact_needs_xray"));
			return;
		}

		// The flag is flipped first, so both the saved file and the sent state carry the new
		// value.
		XrayClientState.interactThroughPeel = !XrayClientState.interactThroughPeel;
		XrayPrefsStore.save();
		XrayClientNetworking.send();

		player.sendOverlayMessage(Component.translatable(
			XrayClientState.interactThroughPeel
				? "redstone_inspector.xray.interact_on"
				: "redstone_inspector.xray.interact_off"));
	}
}
