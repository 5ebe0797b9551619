package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.garletro.redstoneinspector.select.SelectModeClientState;
import com.garletro.redstoneinspector.select.SelectionFloodFiller;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

/**
 * Mouse input for Select Mode. Polls the raw left/right mouse buttons each tick and tracks the
 * previous tick's state per button so a single physical press only triggers one action.
 *
 * <p>Left click adds/removes the targeted block (Ctrl flood-fills); right click places cuboid
 * corners. Changes are routed through {@link SelectModeClientState}.
 */
public final class SelectModeInputHandler {

    private SelectModeInputHandler() {}

    private static boolean prevLeft;
    private static boolean prevRight;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(SelectModeInputHandler::onTick);
        // The buttons are read raw, so the game's own attack and use are cancelled on the client
        // while the mode is on: selecting never breaks or places a block.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) ->
                SelectModeClientState.modeActive && world.isClientSide() ? InteractionResult.FAIL : InteractionResult.PASS);
        UseBlockCallback.EVENT.register((player, world, hand, hit) ->
                SelectModeClientState.modeActive && world.isClientSide() ? InteractionResult.FAIL : InteractionResult.PASS);
    }

    /**
     * Clicks are ignored during a grab so that aiming to move the selection cannot edit it at the
     * same time.
     */
    private static void onTick(Minecraft mc) {
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null) return;
        if (!SelectModeClientState.modeActive || SelectModeClientState.grabbing) {
            // Reset edge tracking while inactive so the first tick after entering mode does
            // not register a phantom toggle from a stale "held button".
            prevLeft = false;
            prevRight = false;
            return;
        }

        Window win = mc.getWindow();
        long handle = win.handle();
        // Raw GLFW polling, where 1 is GLFW_PRESS. It reads the physical buttons directly, not
        // through key mappings.
        boolean left = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == 1;
        boolean right = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == 1;

        boolean shift = InputConstants.isKeyDown(win, GLFW.GLFW_KEY_LEFT_SHIFT)
                     || InputConstants.isKeyDown(win, GLFW.GLFW_KEY_RIGHT_SHIFT);
        boolean ctrl  = InputConstants.isKeyDown(win, GLFW.GLFW_KEY_LEFT_CONTROL)
                     || InputConstants.isKeyDown(win, GLFW.GLFW_KEY_RIGHT_CONTROL);

        // Each button is edge-detected on its own, so both can act in the same tick. Clicks on an
        // open screen are the screen's; the edges are still tracked, so closing it acts on nothing.
        if (left && !prevLeft && mc.screen == null) handleLeft(mc, player, level, shift, ctrl);
        if (right && !prevRight && mc.screen == null) handleRight(mc, player, level, shift);

        prevLeft = left;
        prevRight = right;
    }

    private static void handleLeft(Minecraft mc, LocalPlayer player, ClientLevel level,
                                   boolean shift, boolean ctrl) {
        // This is the hit block itself, unlike the grab cursor, which uses the block in front of
        // the hit face.
        BlockPos target = pickedBlock(mc);
        if (target == null) return;
        if (ctrl) {
            List<BlockPos> flood = SelectionFloodFiller.flood(level, target);
            if (shift) SelectModeClientState.removeAll(flood);
            else       SelectModeClientState.addAll(flood);
            // The reported count is the size of the flood result, not how many entries actually
            // changed.
            player.sendOverlayMessage(Component.translatable(
                    shift ? "redstone_inspector.select.flood_remove" : "redstone_inspector.select.flood_add",
                    flood.size()));
        } else {
            if (shift) SelectModeClientState.remove(target);
            else       SelectModeClientState.add(target);
        }
    }

    private static void handleRight(Minecraft mc, LocalPlayer player, ClientLevel level, boolean shift) {
        BlockPos target = pickedBlock(mc);
        if (target == null) return;
        // Two-click state machine: the first click stores a corner, and the second click fills the
        // box between the two corners.
        BlockPos first = SelectModeClientState.pendingCuboidCorner;
        if (first == null) {
            // First corner: stash it. Shift-held at corner time pre-arms a "remove" cuboid (so
            // the user doesn't have to hold shift through the second corner click).
            SelectModeClientState.pendingCuboidCorner = target.immutable();
            SelectModeClientState.pendingCuboidRemove = shift;
            player.sendOverlayMessage(Component.translatable("redstone_inspector.select.corner1"));
            return;
        }
        // Second corner: build AABB, fill/strip, cap at the configured max volume.
        int x0 = Math.min(first.getX(), target.getX());
        int y0 = Math.min(first.getY(), target.getY());
        int z0 = Math.min(first.getZ(), target.getZ());
        int x1 = Math.max(first.getX(), target.getX());
        int y1 = Math.max(first.getY(), target.getY());
        int z1 = Math.max(first.getZ(), target.getZ());
        // The cast to long before multiplying keeps huge boxes from overflowing int. Example:
        // corners (0,0,0) and (2,1,3) give 3 * 2 * 4 = 24.
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > ClientSettings.cuboidMaxVolume) {
            player.sendOverlayMessage(Component.translatable(
                    "redstone_inspector.select.cuboid_too_large", volume, ClientSettings.cuboidMaxVolume));
            // Abort the pending cuboid entirely so a fresh first corner can be placed.
            SelectModeClientState.pendingCuboidCorner = null;
            SelectModeClientState.pendingCuboidRemove = false;
            return;
        }
        // Shift at either corner turns the box into a removal.
        boolean remove = SelectModeClientState.pendingCuboidRemove || shift;
        int count = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Air is skipped, so the count covers only non-air blocks, while the volume
                    // covers the whole box.
                    if (level.getBlockState(p).isAir()) continue;
                    if (remove) SelectModeClientState.remove(p);
                    else        SelectModeClientState.add(p);
                    count++;
                }
            }
        }
        // Reset after every completed box, so each box needs two fresh corners.
        SelectModeClientState.pendingCuboidCorner = null;
        SelectModeClientState.pendingCuboidRemove = false;
        player.sendOverlayMessage(Component.translatable(
                remove ? "redstone_inspector.select.cuboid_remove" : "redstone_inspector.select.cuboid_add",
                count, (int) volume));
    }

    private static BlockPos pickedBlock(Minecraft mc) {
        HitResult hr = mc.hitResult;
        if (hr instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
            return bhr.getBlockPos().immutable();
        }
        return null;
    }
}
