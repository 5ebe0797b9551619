/*
 * Registers a key mapping, R by default, and an end-of-tick handler. When the key was pressed and
 * the head slot holds Flux Goggles, the handler flips the region display toggle and shows an
 * overlay message naming the new state.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Client keybind: R by default ("key.redstone_inspector.regions_toggle" in the Redstone
 * Inspector category). Flips the master display toggle for user-defined regions.
 *
 * <p>Presses are read through {@link ModifierKeybinds#consume}. No-op when not wearing
 * Flux Goggles.
 */
public final class RegionToggleHotkey {
    private RegionToggleHotkey() {}

    /**
     * Null until register() runs; onTick returns early while it is unset.
     */
    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.regions_toggle",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_R,
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(RegionToggleHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null) return;

        // All queued presses are drained, so several presses within one tick flip the toggle only
        // once.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // Presses are already consumed here, so presses made without goggles are discarded rather
        // than applied later.
        if (!player.getItemBySlot(EquipmentSlot.HEAD).is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM)) {
            return;
        }
        // toggle() flips and saves the flag before the message reads it, so the message shows the
        // new state.
        RegionsClientState.toggle();
        player.sendOverlayMessage(Component.translatable(
                RegionsClientState.displayEnabled
                        ? "redstone_inspector.regions.display_on"
                        : "redstone_inspector.regions.display_off"));
    }
}
