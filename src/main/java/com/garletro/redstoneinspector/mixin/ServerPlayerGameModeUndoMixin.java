package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.edit.BlockEditHistory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Attribute player block breaks to the player via a capture window around
 * {@code ServerPlayerGameMode.destroyBlock}. HEAD captures the BEFORE state into
 * {@link BlockEditHistory}; RETURN commits the capture if the break succeeded and
 * aborts it otherwise.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeUndoMixin {

    @Shadow protected ServerPlayer player;
    @Shadow protected ServerLevel level;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void redstoneInspector$captureBeforeDestroy(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // HEAD runs before vanilla removes anything, so this is the state about to be destroyed.
        BlockState oldState = level.getBlockState(pos);
        if (oldState.isAir()) {
            // No actual change - don't open a capture.
            return;
        }
        // The after-state is recorded as air, which is what a successful break leaves.
        BlockEditHistory.Edit edit = BlockEditHistory.captureBeforeChange(level, pos, Blocks.AIR.defaultBlockState());
        BlockEditHistory.beginCapture(player, edit);
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void redstoneInspector$commitDestroy(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // RETURN also runs when HEAD opened no capture on an air block, so commitCapture or
        // abortCapture is reached without one.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            BlockEditHistory.commitCapture(level);
        } else {
            // The break did not happen, so the captured Edit is discarded rather than
            // leaking into the next block break.
            BlockEditHistory.abortCapture();
        }
    }
}
