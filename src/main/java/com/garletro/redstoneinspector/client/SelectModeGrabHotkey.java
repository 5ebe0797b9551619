/*
 * Runs the grab-and-move step of Select Mode on every client tick: the grab key opens or cancels a
 * grab of the current selection, and while a grab is open the cursor target, nudge keys and rotate
 * keys together decide where the selection would land. All grab state lives in
 * SelectModeClientState, with `grabOffset` rebuilt each tick as the cursor's block relative to
 * `grabAnchor` plus the accumulated `arrowNudge`. The per-key latches make each physical press
 * count once. Enter passes the snapshot, offset, anchor and rotation to SelectModeMoveDispatcher
 * and then closes the grab, while Escape only closes it.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.garletro.redstoneinspector.select.CameraCardinal;
import com.garletro.redstoneinspector.select.SelectModeClientState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public final class SelectModeGrabHotkey {

    private SelectModeGrabHotkey() {}

    /**
     * These stay null until register() runs; onTick checks only grabKey to tell whether
     * registration has happened.
     */
    private static KeyMapping grabKey;
    private static KeyMapping nudgeForwardKey;
    private static KeyMapping nudgeBackKey;
    private static KeyMapping nudgeLeftKey;
    private static KeyMapping nudgeRightKey;
    private static KeyMapping nudgeUpKey;
    private static KeyMapping nudgeDownKey;
    private static KeyMapping rotateKey;
    private static KeyMapping rotateCcwKey;
    private static KeyMapping commitKey;

    // Previous-tick key states, used to act once per press.
    private static boolean prevUp;
    private static boolean prevDown;
    private static boolean prevLeft;
    private static boolean prevRight;
    private static boolean prevSpace;
    private static boolean prevShift;
    private static boolean prevEnter;
    private static boolean prevEsc;
    private static boolean prevR;
    private static boolean prevRccw;

    // Last cursor block relative to the grab anchor; held while the crosshair is not on a block.
    private static BlockPos lastCursorPortion = BlockPos.ZERO;

    public static void register() {
        grabKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.select_grab",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_G,
                KeybindCategories.GENERAL));

        nudgeForwardKey = registerNudge("select_grab_forward",   GLFW.GLFW_KEY_UP);
        nudgeBackKey    = registerNudge("select_grab_back",      GLFW.GLFW_KEY_DOWN);
        nudgeLeftKey    = registerNudge("select_grab_left",      GLFW.GLFW_KEY_LEFT);
        nudgeRightKey   = registerNudge("select_grab_right",     GLFW.GLFW_KEY_RIGHT);
        nudgeUpKey      = registerNudge("select_grab_up",        GLFW.GLFW_KEY_SPACE);
        nudgeDownKey    = registerNudge("select_grab_down",      GLFW.GLFW_KEY_LEFT_SHIFT);
        // Bound to R by default.
        rotateKey       = registerNudge("select_grab_rotate",     GLFW.GLFW_KEY_R);
        // The counter-clockwise rotate key starts unbound, so it does nothing until the player
        // binds it in Controls.
        rotateCcwKey    = registerNudge("select_grab_rotate_ccw", InputConstants.UNKNOWN.getValue());
        commitKey       = registerNudge("select_grab_commit",    GLFW.GLFW_KEY_ENTER);

        // Every key handled here is polled from this one end-of-tick callback, not from key
        // events.
        ClientTickEvents.END_CLIENT_TICK.register(SelectModeGrabHotkey::onTick);
    }

    private static KeyMapping registerNudge(String name, int defaultKey) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector." + name,
                InputConstants.Type.KEYSYM,
                defaultKey,
                KeybindCategories.GENERAL));
    }

    private static void onTick(Minecraft mc) {
        // This guards against a tick arriving before register() has assigned the mappings.
        if (grabKey == null) return;
        LocalPlayer player = mc.player;
        if (player == null) return;

        // Calling consume until it returns false folds any number of queued grab presses from one
        // tick into a single toggle.
        boolean fired = false;
        while (ModifierKeybinds.consume(grabKey)) fired = true;

        // Presses are drained before this check, so a grab press made while the mode is off is
        // dropped rather than acted on.
        if (!SelectModeClientState.modeActive) {
            // Selection mode off — reset latches and exit.
            resetEdges();
            return;
        }

        if (fired) {
            if (!SelectModeClientState.grabbing) {
                // An empty selection never opens a grab, so every open grab has at least one
                // selected block.
                if (SelectModeClientState.size() == 0) {
                    player.sendOverlayMessage(Component.translatable("redstone_inspector.select.grab_empty"));
                } else {
                    SelectModeClientState.grabbing = true;
                    SelectModeClientState.grabOffset = BlockPos.ZERO;
                    SelectModeClientState.arrowNudge = BlockPos.ZERO;
                    SelectModeClientState.rotationSteps = 0;
                    // The anchor is null when the crosshair is on no block. In that case the
                    // offset is only the nudge, and on commit the dispatcher sends a zero pivot
                    // and drops the rotation.
                    SelectModeClientState.grabAnchor = anchorFromCrosshair(mc, player);
                    lastCursorPortion = BlockPos.ZERO;
                }
            } else {
                // Pressing the grab key again while grabbing cancels without sending anything.
                cancelGrab(player);
            }
        }

        if (!SelectModeClientState.grabbing) {
            // Keep edges in sync so the first nudged press isn't a stale-press mismatch.
            resetEdges();
            return;
        }

        // ----- Grab tick: edge-detect nudge keys and accumulate into arrowNudge; Ctrl steps by 8 -----
        Window window = mc.getWindow();
        boolean up    = nudgeForwardKey.isDown();
        boolean down  = nudgeBackKey.isDown();
        boolean left  = nudgeLeftKey.isDown();
        boolean right = nudgeRightKey.isDown();
        boolean space = nudgeUpKey.isDown();
        boolean shift = nudgeDownKey.isDown();
        boolean ctrl  = InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                     || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_CONTROL);
        boolean enter = commitKey.isDown();
        // Escape is read raw rather than through a key mapping, so it cannot be rebound.
        boolean esc   = InputConstants.isKeyDown(window, GLFW.GLFW_KEY_ESCAPE);
        boolean r     = rotateKey.isDown();
        boolean rccw  = rotateCcwKey.isDown();

        // For example, facing east with Ctrl held, one press of the forward key adds (8,0,0) to
        // the nudge.
        int step = ctrl ? 8 : 1;
        Vec3 look = player.getLookAngle();
        Direction fwd = CameraCardinal.forwardLook(look);
        Direction rgt = CameraCardinal.rightHorizontal(look);

        // The nudge builds up over ticks and is cleared only when a grab opens or closes. Each new
        // press adds one step, and holding a key adds nothing more.
        BlockPos nudge = SelectModeClientState.arrowNudge;
        if (up && !prevUp) {
            nudge = nudge.offset(fwd.getStepX() * step, fwd.getStepY() * step, fwd.getStepZ() * step);
        }
        if (down && !prevDown) {
            nudge = nudge.offset(-fwd.getStepX() * step, -fwd.getStepY() * step, -fwd.getStepZ() * step);
        }
        if (right && !prevRight) {
            // Left and right use only the X and Z steps, so they stay level even when forward
            // follows a look pitched up or down.
            nudge = nudge.offset(rgt.getStepX() * step, 0, rgt.getStepZ() * step);
        }
        if (left && !prevLeft) {
            nudge = nudge.offset(-rgt.getStepX() * step, 0, -rgt.getStepZ() * step);
        }
        // Up and down always move along world Y, whatever the look direction.
        if (space && !prevSpace) {
            nudge = nudge.above(step);
        }
        if (shift && !prevShift) {
            nudge = nudge.below(step);
        }
        SelectModeClientState.arrowNudge = nudge;

        int rotDelta = 0;
        if (r && !prevR) rotDelta++;
        // If both rotate keys are first pressed in the same tick, the two changes cancel and no
        // message is shown.
        if (rccw && !prevRccw) rotDelta--;
        if (rotDelta != 0) {
            // The double modulo keeps the value in 0..3 when the change is negative: from 0, a
            // counter-clockwise step gives (-1 % 4 + 4) % 4 = 3, shown as 270.
            SelectModeClientState.rotationSteps = ((SelectModeClientState.rotationSteps + rotDelta) % 4 + 4) % 4;
            player.sendOverlayMessage(Component.translatable(
                    "redstone_inspector.select.rotated",
                    SelectModeClientState.rotationSteps * 90));
        }

        // grabOffset = cursorPortion + arrowNudge, where cursorPortion is the cursor's block
        // relative to grabAnchor. While no block is targeted the previous portion is kept.
        BlockPos anchor = SelectModeClientState.grabAnchor;
        // The anchor's Y is the selection floor, while the cursor's Y is the block next to the
        // aimed face. Aiming at the floor's top face therefore gives a portion Y of 1.
        if (anchor != null) {
            BlockPos cursorTarget = currentCursorBlock(mc);
            if (cursorTarget != null) {
                lastCursorPortion = new BlockPos(
                        cursorTarget.getX() - anchor.getX(),
                        cursorTarget.getY() - anchor.getY(),
                        cursorTarget.getZ() - anchor.getZ());
            }
        } else {
            lastCursorPortion = BlockPos.ZERO;
        }
        BlockPos cursorPortion = lastCursorPortion;

        // For example, anchor (10,64,5), cursor (13,65,5) and nudge (0,0,-1) give portion (3,1,0)
        // and offset (3,1,-1).
        SelectModeClientState.grabOffset = new BlockPos(
                cursorPortion.getX() + nudge.getX(),
                cursorPortion.getY() + nudge.getY(),
                cursorPortion.getZ() + nudge.getZ());

        // ----- Commit / cancel -----
        if (enter && !prevEnter) {
            // The offset is rebuilt above before this runs, so the commit sends this tick's
            // placement. The dispatcher sends nothing for an empty snapshot, or when the offset is
            // zero and the rotation is 0.
            SelectModeMoveDispatcher.send(player, SelectModeClientState.snapshot(),
                    SelectModeClientState.grabOffset, SelectModeClientState.grabAnchor,
                    SelectModeClientState.rotationSteps);
            // The grab closes and the off message shows even when the dispatcher sent nothing.
            cancelGrab(player);
        } else if (esc && !prevEsc) {
            cancelGrab(player);
        }

        // The latches are stored even after a commit or cancel. The next tick sees the grab closed
        // and clears them through resetEdges.
        prevUp = up;
        prevDown = down;
        prevLeft = left;
        prevRight = right;
        prevSpace = space;
        prevShift = shift;
        prevEnter = enter;
        prevEsc = esc;
        prevR = r;
        prevRccw = rccw;
    }

    /**
     * Captures the grab anchor: the X/Z of the block in front of the targeted face, with Y set
     * to the selection's minimum Y. Returns null when the player isn't aiming at a block.
     */
    private static BlockPos anchorFromCrosshair(Minecraft mc, LocalPlayer player) {
        // Returns null when no block is targeted, because the anchor is taken from the cursor's
        // face-adjacent block.
        BlockPos picked = currentCursorBlock(mc);
        if (picked == null) return null;
        // Anchor Y is the selection's minY (floor), regardless of where the player aims.
        return new BlockPos(picked.getX(), selectionMinY(), picked.getZ());
    }

    /**
     * Gives the block next to the hit face, where a placed block would go. Aiming at the top face
     * of (10,64,5) yields (10,65,5). The type check filters out block hits of type MISS.
     */
    private static BlockPos currentCursorBlock(Minecraft mc) {
        HitResult hit = mc.hitResult;
        if (hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
            return bhr.getBlockPos().relative(bhr.getDirection());
        }
        return null;
    }

    /**
     * Scans the snapshot for its lowest Y, for example 64 among 64, 65 and 70. An empty snapshot
     * leaves MAX_VALUE in place, so the method returns 0.
     */
    private static int selectionMinY() {
        int min = Integer.MAX_VALUE;
        for (BlockPos p : SelectModeClientState.snapshot()) if (p.getY() < min) min = p.getY();
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    /**
     * Restores every grab field to the same values a new grab starts from, so a later grab starts
     * clean.
     */
    private static void cancelGrab(LocalPlayer player) {
        SelectModeClientState.grabbing = false;
        SelectModeClientState.grabOffset = BlockPos.ZERO;
        SelectModeClientState.arrowNudge = BlockPos.ZERO;
        SelectModeClientState.rotationSteps = 0;
        SelectModeClientState.grabAnchor = null;
        lastCursorPortion = BlockPos.ZERO;
        player.sendOverlayMessage(Component.translatable("redstone_inspector.select.grab_off"));
    }

    /**
     * This sets every latch to not-held, so any key already down counts as a fresh press on the
     * next grab tick.
     */
    private static void resetEdges() {
        prevUp = prevDown = prevLeft = prevRight = prevSpace = prevShift = prevEnter = prevEsc = prevR = prevRccw = false;
    }
}
