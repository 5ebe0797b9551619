package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Builder-style flux-region selection keybinds (A & B). Press A on a block to
 * set one corner, press B on another block to set the other, and the label
 * editor opens with the bounding box pre-resolved.
 *
 * <p>Both keybinds are registered unbound under
 * {@link KeybindCategories#GENERAL}. The hit-target used by each press is
 * whatever block the player's crosshair is currently on.</p>
 */
public final class RegionCornerHotkey {
    private RegionCornerHotkey() {}

    private static KeyMapping keyA;
    private static KeyMapping keyB;

    /** First-corner position set by the most recent A press. {@code null} when
     *  no A press is pending. */
    private static volatile BlockPos cornerA;

    /**
     * Returns null when no A press is pending: before any A press, and after a B press has opened
     * the editor.
     */
    public static BlockPos pendingCornerA() {
        return cornerA;
    }

    /**
     * Call once. Both keys start unbound (UNKNOWN), so nothing fires until the player assigns a
     * key.
     */
    public static void register() {
        keyA = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.region_corner_a",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));
        keyB = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.region_corner_b",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));

        ClientTickEvents.END_CLIENT_TICK.register(RegionCornerHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        LocalPlayer p = mc.player;
        // With no player or level, presses are left unconsumed, so they stay queued in the
        // KeyMapping.
        if (p == null || mc.level == null) return;

        // A is handled before B, so if both fire in one tick, B already sees the new corner A and
        // opens the editor.
        if (consumeAny(keyA)) handleA(p, mc);
        if (consumeAny(keyB)) handleB(p, mc);
    }

    /** Drain a {@link KeyMapping}'s pending presses into a single boolean. */
    private static boolean consumeAny(KeyMapping km) {
        // Null until register() has run.
        if (km == null) return false;
        boolean fired = false;
        while (ModifierKeybinds.consume(km)) fired = true;
        return fired;
    }

    private static void handleA(LocalPlayer p, Minecraft mc) {
        BlockPos pos = targetBlock(mc);
        if (pos == null) {
            p.sendOverlayMessage(Component.translatable("redstone_inspector.regions.corner_a_no_target"));
            return;
        }
        cornerA = pos;
        p.sendOverlayMessage(Component.translatable("redstone_inspector.regions.corner_a_set",
            pos.getX() + ", " + pos.getY() + ", " + pos.getZ()));
    }

    private static void handleB(LocalPlayer p, Minecraft mc) {
        BlockPos pos = targetBlock(mc);
        if (pos == null) {
            p.sendOverlayMessage(Component.translatable("redstone_inspector.regions.corner_b_no_target"));
            return;
        }
        if (cornerA == null) {
            p.sendOverlayMessage(Component.translatable("redstone_inspector.regions.corner_a_needed"));
            return;
        }
        // Sorting each axis makes the corner order irrelevant. A at (5,64,-3) and B at (2,70,1)
        // give min (2,64,-3) and max (6,71,2), which is a 4×7×5-block box.
        AABB bbox = new AABB(
            Math.min(cornerA.getX(), pos.getX()),
            Math.min(cornerA.getY(), pos.getY()),
            Math.min(cornerA.getZ(), pos.getZ()),
            // AABBs use exclusive upper bounds, so +1 includes the far
            // corner's block.
            Math.max(cornerA.getX(), pos.getX()) + 1,
            Math.max(cornerA.getY(), pos.getY()) + 1,
            Math.max(cornerA.getZ(), pos.getZ()) + 1
        );
        mc.setScreen(new RegionLabelEditScreen(bbox, p.getGameProfile().name()));
        // Cleared only after the editor opens. A B press with no target or no corner A leaves any
        // pending corner in place.
        cornerA = null;
    }

    private static BlockPos targetBlock(Minecraft mc) {
        HitResult hit = mc.hitResult;
        // A miss or an entity hit yields null.
        if (hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
            return bhr.getBlockPos();
        }
        return null;
    }
}
