package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.client.BlockFilterClientState;
import com.garletro.redstoneinspector.client.ReplayScrubClientState;
import com.garletro.redstoneinspector.xray.XrayClientState;

import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feeds the X-ray peel, block-filter and replay state into the chunk
 * renderer: hidden cells are reported as air by
 * {@link RenderSectionRegion#getBlockState}.
 */
@Mixin(RenderSectionRegion.class)
public abstract class RenderSectionRegionXrayMixin {
    /**
     * The order of the checks sets precedence: peel first, then filter region, then replay.
     */
    @Inject(method = "getBlockState", at = @At("HEAD"), cancellable = true)
    private void redstoneInspector$peelBlock(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
        // Cheap early exit: nothing to peel, nothing to hide.
        boolean peelEmpty = XrayClientState.peeledPositions.isEmpty();
        boolean filterActive = BlockFilterClientState.isActive();
        boolean replayActive = ReplayScrubClientState.isActive();
        // Runs for every block lookup during chunk meshing, so with everything off it returns
        // after three cheap checks.
        if (peelEmpty && !filterActive && !replayActive) return;
        // X-ray peel wins — peeled cells always render as air.
        if (!peelEmpty && XrayClientState.peeledPositions.contains(pos)) {
            cir.setReturnValue(Blocks.AIR.defaultBlockState());
            return;
        }
        // Block filter: positions inside a hidden region render as air.
        if (filterActive && BlockFilterClientState.posInsideHiddenRegion(pos)) {
            cir.setReturnValue(Blocks.AIR.defaultBlockState());
            return;
        }
        // Replay mode: hide the positions the replay scrubber reports as hidden.
        if (replayActive && ReplayScrubClientState.replayHiddenPositions().contains(pos)) {
            // Last check, so no return is needed after it.
            cir.setReturnValue(Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Block-filter pass: at RETURN, rewrite the real state to AIR if
     * its block type is hidden by the filter.
     */
    @Inject(method = "getBlockState", at = @At("RETURN"), cancellable = true)
    private void redstoneInspector$filterBlock(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
        // Runs after the real lookup, so this catches blocks the position-based checks at HEAD did
        // not hide.
        if (!BlockFilterClientState.isActive()) return;
        BlockState st = cir.getReturnValue();
        // A null or air result needs no rewrite.
        if (st == null || st.isAir()) return;
        // Hides by block type, while the HEAD checks hide by position.
        if (BlockFilterClientState.blockHidden(st.getBlock())) {
            cir.setReturnValue(Blocks.AIR.defaultBlockState());
        }
    }
}
