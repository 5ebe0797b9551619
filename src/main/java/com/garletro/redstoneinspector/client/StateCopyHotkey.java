/*
 * Turns a press of a key that is unbound by default into a copy request for one block position
 * sent to the server. Each tick it drains queued presses, then picks the xray target when xray is
 * active and has a non-miss hit, otherwise the game's current crosshair hit, and sends a
 * StateCopyRequestPayload. With no block to use it shows an overlay message instead.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.StateCopyRequestPayload;
import com.garletro.redstoneinspector.xray.XrayClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Keybind for "copy the block you are looking at". If xray is active, the
 * xray-targeted block takes precedence over the regular crosshair target.
 * Sends a {@link StateCopyRequestPayload} to the server.
 *
 * <p>Unbound by default.
 */
public final class StateCopyHotkey {

    private StateCopyHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        // The UNKNOWN key value means no default binding; the player has to assign one before this
        // fires.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.state_copy",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(StateCopyHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        // Draining every queued press means several presses in one tick send one request.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // Xray-target wins over crosshair when active.
        BlockPos target = null;
        if (XrayClientState.active) {
            BlockHitResult xrayHit = XrayClientState.currentTarget;
            // The xray hit is accepted for any type but MISS, while the crosshair fallback below
            // requires a BLOCK hit.
            if (xrayHit != null && xrayHit.getType() != HitResult.Type.MISS) {
                target = xrayHit.getBlockPos();
            }
        }
        if (target == null) {
            // Uses the game's existing crosshair result rather than making a new pick with its own
            // reach.
            HitResult hit = mc.hitResult;
            if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
                target = bhr.getBlockPos();
            } else {
                // No request is sent when neither source yields a block.
                player.sendOverlayMessage(Component.translatable("redstone_inspector.state.no_target"));
                return;
            }
        }
        ClientPlayNetworking.send(new StateCopyRequestPayload(target));
    }
}
