package com.garletro.redstoneinspector.mixin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.garletro.redstoneinspector.client.ClientSettings;
import com.garletro.redstoneinspector.client.ReplayScrubClientState;
import com.garletro.redstoneinspector.client.XrayClientNetworking;
import com.garletro.redstoneinspector.client.XrayPrefsStore;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayMode;
import com.garletro.redstoneinspector.xray.XrayRaycast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mouse-wheel binding for the replay scrubber and the X-ray peel.
 * Runs at HEAD with cancellable so we can swallow the scroll event
 * before vanilla applies hotbar slot changes.
 *
 * Two mutually exclusive scroll consumers:
 *   - **Replay scrub** takes precedence when a replay scrub is active —
 *     step forward or back one step per scroll notch.
 *   - **X-ray peel** when X-ray is active AND Shift or Ctrl is held —
 *     Ctrl adjusts the outline thickness, Shift adjusts the radius
 *     (Radius mode) or the peel depth (other modes) instead of letting
 *     the hotbar scroll.
 *
 * Otherwise nothing happens — vanilla hotbar scroll still works.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerScrollMixin {

    /**
     * Ctrl-scroll thickness increment, and also the lowest thickness allowed.
     */
    private static final float THICKNESS_STEP = 0.5f;

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void redstoneInspector$xrayScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        // Bail when a screen is open so the scroll event reaches the
        // focused widget.
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;

        // Translate yOffset to a clean -1 / 0 / +1 notch: positive is up
        // (forward in time), negative is down (back).
        int rawDelta = yOffset > 0 ? 1 : (yOffset < 0 ? -1 : 0);

        // Replay timeline scrubber — wins over X-ray so the user can't
        // accidentally adjust peel depth while scrubbing.
        if (ReplayScrubClientState.isActive() && rawDelta != 0) {
            if (rawDelta > 0) {
                ReplayScrubClientState.stepForward();
            } else {
                ReplayScrubClientState.stepBack();
            }
            // Cancelling stops the hotbar from also moving on this notch.
            ci.cancel();
            return;
        }

        // With no scrub and X-ray off, the scroll falls through to vanilla.
        if (!XrayClientState.active) return;
        // Query modifier state through InputConstants.
        Window win = mc.getWindow();
        boolean shift = InputConstants.isKeyDown(win, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(win, InputConstants.KEY_RSHIFT);
        boolean ctrl  = InputConstants.isKeyDown(win, InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(win, InputConstants.KEY_RCONTROL);
        // With neither modifier held, the hotbar scroll proceeds.
        if (!shift && !ctrl) return;
        int delta = rawDelta;
        // A scroll with no vertical component is not consumed.
        if (delta == 0) return;
        // Ctrl wins when both modifiers are held.
        if (ctrl) {
            // Clamped to [0.5, 16]: 1.0 plus one notch gives 1.5, 16.0 plus one stays 16.0. Not
            // saved or sent here.
            float next = Math.max(THICKNESS_STEP, Math.min(ClientSettings.xrayOutlineThickness + delta * THICKNESS_STEP, ClientSettings.MAX_XRAY_OUTLINE_THICKNESS));
            ClientSettings.xrayOutlineThickness = next;
        } else {
            // Mode-aware: in Radius mode the scroll wheel adjusts the radius; in all other modes it adjusts
            // the peel depth.
            if (XrayClientState.mode == XrayMode.RADIUS) {
                // Radius is clamped to [1, 8]; at a bound nothing is saved or sent, but the event
                // is still cancelled.
                int next = XrayRaycast.clampRadius(XrayClientState.radius + delta);
                if (next != XrayClientState.radius) {
                    XrayClientState.radius = next;
                    XrayPrefsStore.save();
                    XrayClientNetworking.send();
                }
            } else {
                // Depth is clamped to [0, 8]; unlike radius, it is sent but not written to
                // XrayPrefsStore.
                int next = Math.max(0, Math.min(XrayClientState.depth + delta, XrayRaycast.MAX_DEPTH));
                if (next != XrayClientState.depth) {
                    XrayClientState.depth = next;
                    XrayClientNetworking.send();
                }
            }
        }
        // Reached for every Shift or Ctrl notch while X-ray is on, even when the value was already
        // at its bound.
        ci.cancel();
    }
}
