/*
 * Catches a mouse button event before vanilla handles it. A Shift + middle press on a block, with
 * a player present and no screen open, sends the hit block's position to the server and cancels
 * the event; every other press falls through untouched.
 */
package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.network.PickBlockWithStatePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shift + middle-click on a block sends a {@link PickBlockWithStatePayload}
 * to the server and cancels the vanilla handling. A plain middle-click
 * is left to vanilla.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerPickMixin {

    /**
     * Cancellable at HEAD, so a cancel stops the rest of vanilla's onButton for this event.
     */
    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void redstoneInspector$shiftMiddlePick(long window,
                                                   MouseButtonInfo info,
                                                   int action,
                                                   CallbackInfo ci) {
        if (info == null) return;
        // Middle button == 2.
        if (info.button() != 2) return;
        // Release (0) and repeat fall through, so one click sends one payload.
        if (action != 1) return; // GLFW_PRESS
        // GLFW_MOD_SHIFT is 1.
        if ((info.modifiers() & 1) == 0) return;

        Minecraft mc = Minecraft.getInstance();
        // With no player in the world, the click is left to vanilla.
        if (mc.player == null) return;
        if (mc.screen != null) return; // don't override screen-specific clicks
        HitResult hit = mc.hitResult;
        // A null hit or an entity hit fails this test and falls through.
        if (!(hit instanceof BlockHitResult bhr)) return;
        // A block hit can still be a miss when nothing is aimed at, so the type is checked too.
        if (bhr.getType() != HitResult.Type.BLOCK) return;

        // Only the block position goes in the payload.
        ClientPlayNetworking.send(new PickBlockWithStatePayload(bhr.getBlockPos()));
        // Cancelling after the send keeps vanilla's own middle-click pick from also running.
        ci.cancel();
    }
}
