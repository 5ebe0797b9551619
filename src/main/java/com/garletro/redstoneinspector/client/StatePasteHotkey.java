/*
 * Sends the client clipboard's block id, state tag and extra tag to the server, to be pasted at
 * one block position when a key that is unbound by default is pressed. The clipboard check comes
 * before target selection, so an empty clipboard gets its own message and no target lookup. Target
 * choice matches the copy key: the non-miss xray hit while xray is active, else the crosshair's
 * block hit, else an overlay message and no packet.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.StatePastePayload;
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
 * Keybind for "paste the clipboard onto the block under the crosshair".
 * Same xray-first preference as {@link StateCopyHotkey}.
 *
 * <p>Unbound by default.
 */
public final class StatePasteHotkey {

    private StatePasteHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        // The UNKNOWN key value leaves the paste action unbound until the player assigns a key.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.state_paste",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(StatePasteHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        // All queued presses are drained, so several presses within one tick send a single paste.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // hasData requires the block id and the state tag; the third tag is not checked and may
        // still be null when sent.
        if (!StateClipboardClientState.hasData()) {
            player.sendOverlayMessage(Component.translatable("redstone_inspector.state.clipboard_empty"));
            return;
        }

        BlockPos target = null;
        // Xray target first, accepting any hit type but MISS; the crosshair fallback below needs a
        // BLOCK hit.
        if (XrayClientState.active) {
            BlockHitResult xrayHit = XrayClientState.currentTarget;
            if (xrayHit != null && xrayHit.getType() != HitResult.Type.MISS) {
                target = xrayHit.getBlockPos();
            }
        }
        if (target == null) {
            HitResult hit = mc.hitResult;
            if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
                target = bhr.getBlockPos();
            } else {
                player.sendOverlayMessage(Component.translatable("redstone_inspector.state.no_target"));
                return;
            }
        }
        // The clipboard fields are volatile statics replaced by set and clear, and each is read
        // here at send time.
        ClientPlayNetworking.send(new StatePastePayload(
                target,
                StateClipboardClientState.blockId,
                StateClipboardClientState.blockStateNbt,
                StateClipboardClientState.nbt));
    }
}
