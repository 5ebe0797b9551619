package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.client.NoWaterPushHotkey;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes {@code Entity#isPushedByFluid()} return false for the local
 * player when {@link NoWaterPushHotkey#enabled} is on.
 *
 * Other entities are unaffected — only the local player gets the
 * exemption, and only when the toggle is on.
 */
@Mixin(Entity.class)
public abstract class EntityWaterPushMixin {
    @Inject(method = "isPushedByFluid", at = @At("HEAD"), cancellable = true)
    private void redstoneInspector$noWaterPush(CallbackInfoReturnable<Boolean> cir) {
        // The toggle is checked first, so when it is off each call costs one field read.
        if (!NoWaterPushHotkey.enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        // Identity check: only the local player instance is exempt, and a null player never
        // matches.
        if ((Object) this != mc.player) return;
        // Cancels vanilla, so no fluid check runs for this entity.
        cir.setReturnValue(false);
    }
}
