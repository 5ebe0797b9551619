package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.ReplaceBlockPayload;
import com.garletro.redstoneinspector.xray.XrayClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Flux Replacer keybind: {@code C} by default. Toggles {@link ReplaceModeClientState#enabled}.
 * While enabled, right-clicking a block with a {@link BlockItem} in the main hand sends a
 * {@link ReplaceBlockPayload} to the server and
 * cancels the normal placement.
 *
 * <p>No-op when the main-hand stack isn't a {@link BlockItem}.
 */
public final class ReplaceModeHotkey {
    private ReplaceModeHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.replace_mode",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_C,
                KeybindCategories.GENERAL));
        // The same flag is also exposed to HubToggleRegistry under this key's name, with an
        // always-true availability check.
        ClientTickEvents.END_CLIENT_TICK.register(ReplaceModeHotkey::onTick);
        // Register with the Hub toggle registry so it can read and flip the same flag this
        // hotkey flips.
        HubToggleRegistry.register(
                "key.redstone_inspector.replace_mode",
                new HubToggleRegistry.Spec(
                        () -> ReplaceModeClientState.enabled,
                        () -> true,
                        () -> ReplaceModeClientState.enabled = !ReplaceModeClientState.enabled));
        // Intercept right-click-on-block while Replace Mode is on and send the target to the
        // server instead. While X-ray is active its current target takes precedence over the
        // vanilla hit result.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Every check returns PASS, so vanilla handling proceeds unless all of them hold.
            if (!ReplaceModeClientState.enabled) return InteractionResult.PASS;
            // Off-hand invocations are ignored, so one click sends at most one payload.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(player.getMainHandItem().getItem() instanceof BlockItem)) return InteractionResult.PASS;
            // Only the client-side invocation sends the payload.
            if (!world.isClientSide()) return InteractionResult.PASS;
            BlockPos target = hit.getBlockPos();
            // The X-ray target replaces the clicked block only when it is present and not a MISS.
            if (XrayClientState.active) {
                BlockHitResult xrayHit = XrayClientState.currentTarget;
                if (xrayHit != null && xrayHit.getType() != HitResult.Type.MISS) {
                    target = xrayHit.getBlockPos();
                }
            }
            // The server receives only the position, not the held item.
            ClientPlayNetworking.send(new ReplaceBlockPayload(target));
            // FAIL so vanilla does not also place the block.
            return InteractionResult.FAIL;
        });
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        // Also requires a loaded level, unlike the region hotkeys.
        if (player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // No goggles check and no persistence. The mode resets to off on restart.
        ReplaceModeClientState.enabled = !ReplaceModeClientState.enabled;
        player.sendOverlayMessage(Component.translatable(
                ReplaceModeClientState.enabled
                        ? "redstone_inspector.replace.on"
                        : "redstone_inspector.replace.off"));
    }
}
