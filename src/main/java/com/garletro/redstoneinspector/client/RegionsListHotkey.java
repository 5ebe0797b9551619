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
 * Client keybind: L ("key.redstone_inspector.regions_list" in the Redstone Inspector category).
 * Opens {@link RegionsListScreen} when wearing Flux Goggles and no screen is currently open.
 *
 * <p>Gated by Flux Goggles — same pattern as {@link RegionToggleHotkey}.
 * An overlay message explains the requirement when the keybind is pressed without goggles.
 */
public final class RegionsListHotkey {
    private RegionsListHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.regions_list",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_L,
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(RegionsListHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        // Does nothing while any screen is open. That includes this list, so L cannot reopen it on
        // top of itself.
        if (mc.screen != null) return;
        LocalPlayer player = mc.player;
        if (player == null) return;

        // Drains all queued presses, so several presses in one tick open the screen once.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // Unlike the toggle hotkey, this tells the player why nothing happened.
        if (!player.getItemBySlot(EquipmentSlot.HEAD).is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM)) {
            player.sendOverlayMessage(Component.translatable(
                    "redstone_inspector.regions.requires_goggles"));
            return;
        }
        mc.setScreen(new RegionsListScreen());
    }
}
