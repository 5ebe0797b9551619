package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.select.SelectModeClientState;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the end of {@link KeyboardInput#tick()} while a select-mode grab
 * is in progress. Currently the injection does nothing to the input.
 */
@Mixin(KeyboardInput.class)
public abstract class SelectModeMovementMixin extends ClientInput {
    /**
     * Runs after vanilla has computed this tick's input, so a change made here would override it.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void redstoneInspector$suppressMovementDuringGrab(CallbackInfo ci) {
        if (!SelectModeClientState.grabbing) return;
    }
}
