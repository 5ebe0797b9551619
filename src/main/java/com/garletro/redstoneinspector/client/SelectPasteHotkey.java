/*
 * When a bound key is pressed and the select clipboard holds data, sends a duplicate request to
 * the server that places the clipboard's copy at the block under the crosshair. The offset moves
 * the clipboard origin onto the hit block itself, not the block beside the hit face. The origin is
 * sent as the pivot with a rotation of 0. An empty clipboard or no targeted block shows an overlay
 * message instead, and no request is sent.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.SelectDuplicatePayload;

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
 * "Select Paste" hotkey. When the select-clipboard ({@link SelectClipboardClientState}) holds
 * data, this key asks the server to duplicate that copy at the block the player is currently
 * looking at.
 *
 * <p>Unbound by default (rebindable in Controls).
 */
public final class SelectPasteHotkey {

    private SelectPasteHotkey() {}

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.select_paste",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));

        ClientTickEvents.END_CLIENT_TICK.register(SelectPasteHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        // Unlike the grab hotkey, this also needs a loaded level before doing anything.
        if (player == null || mc.level == null) return;

        // Draining consume folds several queued presses from one tick into a single paste.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // The clipboard is checked before the hit, so with both missing only the empty-clipboard
        // message appears.
        if (!SelectClipboardClientState.hasData()) {
            player.sendOverlayMessage(Component.translatable("redstone_inspector.select.paste_empty"));
            return;
        }

        HitResult hit = mc.hitResult;
        if (!(hit instanceof BlockHitResult bhr) || bhr.getType() != HitResult.Type.BLOCK) {
            player.sendOverlayMessage(Component.translatable("redstone_inspector.select.paste_no_anchor"));
            return;
        }

        BlockPos anchor = bhr.getBlockPos();
        BlockPos origin = SelectClipboardClientState.origin();
        // Offset moves the clipboard's origin to the anchor block; no rotation is applied.
        BlockPos offset = anchor.subtract(origin);
        // For example, origin (0,64,0) and anchor (5,70,-3) give offset (5,6,-3), and the copy
        // keeps its orientation.
        ClientPlayNetworking.send(new SelectDuplicatePayload(
                SelectClipboardClientState.sources(),
                offset,
                origin,
                0));
    }
}
