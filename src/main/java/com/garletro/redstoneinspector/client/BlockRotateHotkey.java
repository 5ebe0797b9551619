package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.RotateBlockPayload;
import com.garletro.redstoneinspector.xray.XrayClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

/**
 * Hub button + default Y key -- toggles "rotate-block mode" on/off. While on,
 * a left-click on any block (in-world ray or X-Ray target) is cancelled
 * client-side and a {@link RotateBlockPayload} is sent to the server.
 */
public final class BlockRotateHotkey {
    private static KeyMapping keyMapping;

    /** Cooldown so a held left-click doesn't spam the server with rotates. */
    private static BlockPos lastRotatedPos;
    /**
     * Meaningful only while lastRotatedPos is non-null.
     */
    private static long lastRotatedAtMs;

    private BlockRotateHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.rotate_mode",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y,
                KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(BlockRotateHotkey::onTick);
        HubToggleRegistry.register("key.redstone_inspector.rotate_mode",
                new HubToggleRegistry.Spec(
                        () -> BlockRotateClientState.rotateMode,
                        () -> true,
                        () -> BlockRotateClientState.rotateMode = !BlockRotateClientState.rotateMode
                ));

        // Intercept block-breaking attacks while the mode is on. Returning
        // FAIL cancels the attack.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            if (!BlockRotateClientState.rotateMode) return InteractionResult.PASS;
            // When invoked server-side, the break is cancelled but nothing is sent; only the
            // client path sends the payload.
            if (!world.isClientSide()) return InteractionResult.FAIL;

            // X-Ray ON: vanilla's ray doesn't reach the visible X-Ray target,
            // so substitute it.
            BlockPos target = pos;
            if (XrayClientState.active) {
                BlockHitResult xrayHit = XrayClientState.currentTarget;
                // Substitute only on a real X-Ray hit; otherwise keep the position vanilla
                // supplied.
                if (xrayHit != null && xrayHit.getType() != HitResult.Type.MISS) {
                    target = xrayHit.getBlockPos();
                }
            }

            // Skip repeated rotates of the same block within the configured
            // cooldown.
            long now = System.currentTimeMillis();
            // The cooldown applies only to the same block; clicking a different block rotates at
            // once. E.g. with a 250 ms cooldown, a second click on the same block at 200 ms is
            // dropped.
            boolean sameTarget = lastRotatedPos != null && lastRotatedPos.equals(target);
            if (sameTarget && now - lastRotatedAtMs < ClientSettings.blockRotateCooldownMs) {
                // Still FAIL, so a held click inside the cooldown never breaks the block.
                return InteractionResult.FAIL;
            }
            // Record before sending so the next repeat is measured from this rotate.
            lastRotatedPos = target;
            lastRotatedAtMs = now;

            ClientPlayNetworking.send(new RotateBlockPayload(target));
            // Always FAIL while the mode is on, so vanilla never breaks the clicked block.
            return InteractionResult.FAIL;
        });
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // Flips the same field as the hub toggle, so both stay in step.
        BlockRotateClientState.rotateMode = !BlockRotateClientState.rotateMode;
        player.sendOverlayMessage(Component.translatable(BlockRotateClientState.rotateMode
                ? "redstone_inspector.rotate.on"
                : "redstone_inspector.rotate.off"));
    }
}
