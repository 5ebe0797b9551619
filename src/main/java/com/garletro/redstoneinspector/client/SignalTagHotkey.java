/*
 * Watches a key, H by default, at the end of each client tick. When it was pressed with no screen
 * open, it opens the tag editor for the block under the player's view within 6 blocks. The editor
 * is seeded with that block's cached label, or with an empty one.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.store.LabelData;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

/**
 * Keybind that opens {@link SignalTagEditScreen} for the looked-at block —
 * pre-populated with the existing label if one is loaded for that position.
 */
public final class SignalTagHotkey {

    private SignalTagHotkey() {}

    /** Maximum reach for picking a block to tag. */
    private static final double REACH = 6.0;

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.signal_tag_edit",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_H,
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(SignalTagHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        // keyMapping is set only by register, which also adds this tick handler.
        if (keyMapping == null) return;
        // While any screen is open the handler returns before draining presses.
        if (mc.screen != null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        // All queued presses are drained in one loop, so several presses within a tick open the
        // editor once.
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        // Picks with the fixed 6-block reach and without fluids; a miss or a non-block hit does
        // nothing.
        HitResult hit = player.pick(REACH, 0.0f, false);
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = bhr.getBlockPos();
        // The cached label seeds the form, so editing an existing tag starts from its current
        // values.
        LabelData seed = SignalLabelClientStore.get(pos).orElseGet(LabelData::empty);
        mc.setScreen(new SignalTagEditScreen(pos, seed));
    }
}
