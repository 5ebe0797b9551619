package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.store.BlockChangeFlashServerState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side observer of {@link Level#setBlock(BlockPos, BlockState, int, int)}: every block
 * change on a server level goes to {@link BlockChangeFlashServerState#broadcast}, which flashes
 * it for the opted-in players near it.
 */
@Mixin(Level.class)
public abstract class LevelSetBlockFlashMixin {
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("RETURN"))
    private void redstoneInspector$flashBlockChange(BlockPos pos, BlockState newState, int flags, int recursion,
                                                    CallbackInfoReturnable<Boolean> cir) {
        // Only a change that took place counts, and client levels are left out.
        if (Boolean.TRUE.equals(cir.getReturnValue()) && (Object) this instanceof ServerLevel level) {
            BlockChangeFlashServerState.broadcast(level, pos);
        }
    }
}
