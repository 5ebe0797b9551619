/*
 * Binds three unbound keys: mark probe slot A, mark slot B, or clear both. Each sends a
 * ProbeSetPayload with slot index 0 for A or 1 for B and an optional block position, then shows an
 * overlay message. Sneaking while pressing a mark key sends an empty position for that slot. This
 * class never writes ProbeClientState, and the positions shown come from that state.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.ProbeSetPayload;

import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class ProbeHotkey {
    /**
     * Null until register; the local consume treats null as not pressed.
     */
    private static KeyMapping markA;
    private static KeyMapping markB;
    private static KeyMapping clearBoth;

    private ProbeHotkey() {
    }

    public static void register() {
        markA = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.probe_mark_a",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        markB = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.probe_mark_b",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        clearBoth = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.probe_clear",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));

        ClientTickEvents.END_CLIENT_TICK.register(ProbeHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        // Returns before consuming, so clicks stay queued until a player exists.
        if (mc.player == null) {
            return;
        }

        // The sneak check uses the player's crouch state, not the modifier masks in
        // ModifierKeybinds.
        if (consume(markA)) {
            if (mc.player.isShiftKeyDown()) {
                ClientPlayNetworking.send(new ProbeSetPayload(0, Optional.empty()));
                toast(mc, "redstone_inspector.probe.toast.cleared_a");
            } else {
                // With no block targeted, only a message is shown and nothing is sent.
                BlockPos target = crosshairBlock(mc);
                if (target == null) {
                    toast(mc, "redstone_inspector.probe.toast.no_target");
                } else {
                    ClientPlayNetworking.send(new ProbeSetPayload(0, Optional.of(target)));
                    toast(mc, "redstone_inspector.probe.toast.set_a");
                }
            }
        }

        if (consume(markB)) {
            if (mc.player.isShiftKeyDown()) {
                ClientPlayNetworking.send(new ProbeSetPayload(1, Optional.empty()));
                toast(mc, "redstone_inspector.probe.toast.cleared_b");
            } else {
                BlockPos target = crosshairBlock(mc);
                if (target == null) {
                    toast(mc, "redstone_inspector.probe.toast.no_target");
                } else {
                    ClientPlayNetworking.send(new ProbeSetPayload(1, Optional.of(target)));
                    toast(mc, "redstone_inspector.probe.toast.set_b");
                }
            }
        }

        // Clearing sends two payloads, slot 0 then slot 1, and shows one message.
        if (consume(clearBoth)) {
            ClientPlayNetworking.send(new ProbeSetPayload(0, Optional.empty()));
            ClientPlayNetworking.send(new ProbeSetPayload(1, Optional.empty()));
            toast(mc, "redstone_inspector.probe.toast.cleared_all");
        }
    }

    /**
     * Turns any number of clicks in one tick into a single true.
     */
    private static boolean consume(KeyMapping km) {
        if (km == null) {
            return false;
        }

        boolean fired = false;
        while (ModifierKeybinds.consume(km)) {
            fired = true;
        }
        return fired;
    }

    private static BlockPos crosshairBlock(Minecraft mc) {
        HitResult h = mc.hitResult;
        // A BlockHitResult can be a miss, so the type is checked too; a null hit, an entity hit or
        // a miss returns null.
        if (h instanceof BlockHitResult bhr && h.getType() == HitResult.Type.BLOCK) {
            return bhr.getBlockPos();
        }
        return null;
    }

    /**
     * Guarded again because the helper can be called from any path.
     */
    private static void toast(Minecraft mc, String key) {
        if (mc.player == null) {
            return;
        }
        mc.player.sendOverlayMessage(Component.translatable(key));
    }
}
