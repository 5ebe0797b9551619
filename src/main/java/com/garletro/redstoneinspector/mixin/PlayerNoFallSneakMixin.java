/*
 * Injects at the head of Player.isStayingOnGroundSurface and returns true, skipping the original
 * code, for the client's own player while NoFallSneakState.enabled is set. For every other Player
 * instance, or while the flag is off, the original method runs.
 */
package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.client.NoFallSneakState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While {@link NoFallSneakState#enabled} is on, the local player keeps to the ground surface as
 * when sneaking, so it does not walk off block edges.
 */
@Mixin(Player.class)
public abstract class PlayerNoFallSneakMixin {
    @Inject(method = "isStayingOnGroundSurface", at = @At("HEAD"), cancellable = true)
    private void redstoneInspector$noFallSneak(CallbackInfoReturnable<Boolean> cir) {
        // The cast to Object is needed because the mixin class is not a Player at compile time.
        // The identity check against Minecraft.getInstance().player limits the override to that
        // one client object, so any other Player instance is left alone.
        if (NoFallSneakState.enabled && (Object) this == Minecraft.getInstance().player) cir.setReturnValue(true);
    }
}
