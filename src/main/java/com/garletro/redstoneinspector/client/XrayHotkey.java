package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.xray.XrayClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side registrar + dispatcher for the X-Ray toggle hotkey. When the player
 * is wearing Flux Goggles, pressing the hotkey toggles {@link XrayClientState#active}
 * and resets {@link XrayClientState#depth} to 0. The state is sent to the server
 * via {@link XrayClientNetworking#send()}.
 */
public final class XrayHotkey {
    private XrayHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        // Defaults to X.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.xray_toggle",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_X,
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(XrayHotkey::onTick);

        // Hub toggle — always available. The availability predicate takes no
        // player, so unlike the hotkey it does not check for goggles.
        HubToggleRegistry.register("key.redstone_inspector.xray_toggle",
            new HubToggleRegistry.Spec(
                () -> XrayClientState.active,
                () -> true,
                () -> {
                    XrayClientState.active = !XrayClientState.active;
                    if (!XrayClientState.active) XrayClientState.depth = 0;
                    XrayClientNetworking.send();
                }
            ));
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // Goggles are required only to turn X-Ray on. Turning it off is always allowed.
        if (!XrayClientState.active) {
            // Turning on — require the player to actually be wearing goggles.
            if (!isWearingGoggles(player)) {
                player.sendOverlayMessage(Component.translatable(
                        "redstone_inspector.xray.requires_goggles"));
                return;
            }
            XrayClientState.active = true;
            // Depth starts at 0 on every activation.
            XrayClientState.depth = 0;
            XrayClientNetworking.send();
        } else {
            XrayClientState.active = false;
            XrayClientState.depth = 0;
            // The server is told about every change, on and off.
            XrayClientNetworking.send();
        }
    }

    /** Disables X-Ray if the player has taken off their goggles. */
    public static void disableIfGogglesRemoved(Minecraft mc) {
        // Returns early when already inactive, so repeated calls send no packet and show no
        // message.
        if (!XrayClientState.active) return;
        LocalPlayer player = mc.player;
        if (player == null) return;
        if (isWearingGoggles(player)) return;
        XrayClientState.active = false;
        XrayClientState.depth = 0;
        XrayClientNetworking.send();
        player.sendOverlayMessage(Component.translatable(
                "redstone_inspector.xray.disabled_no_goggles"));
    }

    /**
     * Checks only the head slot for the exact goggles item.
     */
    private static boolean isWearingGoggles(LocalPlayer player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(
                RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM);
    }
}
