/*
 * Each client tick, a press of the bound key either clears an active network or asks the server
 * for the network of the block under the crosshair. The targeted block is remembered as the seed.
 * While a result is held, the request for that seed is sent again on a timer.
 * LinkedNetworkClientState is the shared state: isActive decides between clearing and requesting,
 * and seedPos and walkMode feed every request.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.LinkedNetworkRequestPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

/**
 * Linked-network tool — period key by default. Press once while targeting a
 * block to request its linked network from the server.
 *
 * <p>Press the same key a second time to clear the highlights.
 *
 * <p>While a network is active the request is re-sent every
 * {@link #LIVE_RESYNC_TICKS} ticks so the highlight stays current.
 */
public final class LinkedNetworkHotkey {

    private LinkedNetworkHotkey() {}

    /**
     * At Minecraft's normal 20 ticks per second, this resends twice a second.
     */
    private static final int LIVE_RESYNC_TICKS = 10;

    private static KeyMapping keyMapping;
    /**
     * Counts ticks since the last request; it is set to 0 whenever a request goes out.
     */
    private static int tickCounter = 0;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.linked_network",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_PERIOD,
                KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(LinkedNetworkHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        // All queued presses are drained and counted as one, so two quick presses in a tick do not
        // clear and then re-request.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (fired) {
            if (LinkedNetworkClientState.isActive()) {
                // clear also sets seedPos to null, which stops the live refresh below.
                LinkedNetworkClientState.clear();
                player.sendOverlayMessage(Component.translatable("redstone_inspector.linked.cleared"));
                return;
            }
            HitResult hit = mc.hitResult;
            if (hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
                // The seed is stored before sending so the refresh resends for the same block. The
                // mode is sent as its enum ordinal.
                LinkedNetworkClientState.seedPos = bhr.getBlockPos().immutable();
                ClientPlayNetworking.send(new LinkedNetworkRequestPayload(
                        bhr.getBlockPos(), LinkedNetworkClientState.walkMode.ordinal()));
                tickCounter = 0;
            } else {
                player.sendOverlayMessage(Component.translatable("redstone_inspector.linked.no_target"));
            }
            // The tick with a press returns here, so a refresh never goes out on the same tick.
            return;
        }

        // Live-refresh while active so server-driven changes propagate.
        if (LinkedNetworkClientState.isActive() && LinkedNetworkClientState.seedPos != null) {
            // Nothing is counted until the server's reply fills positions. For example, after a
            // reply the counter goes 1, 2, …, 10, and at 10 it resends and drops back to 0.
            tickCounter++;
            if (tickCounter >= LIVE_RESYNC_TICKS) {
                tickCounter = 0;
                ClientPlayNetworking.send(new LinkedNetworkRequestPayload(
                        LinkedNetworkClientState.seedPos,
                        LinkedNetworkClientState.walkMode.ordinal()));
            }
        }
    }
}
