package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.edit.BlockEditHistory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records undo history when a player places a block. Uses a {@code HEAD}
 * + {@code RETURN} pair on {@link BlockItem#place}: HEAD captures the
 * pre-state, and RETURN commits the entry only if the place consumed the
 * action; otherwise the capture is aborted.
 */
@Mixin(BlockItem.class)
public abstract class BlockItemUndoMixin {
    @Inject(method = "place", at = @At("HEAD"))
    private void redstoneInspector$captureBeforePlace(
        BlockPlaceContext placeContext, CallbackInfoReturnable<InteractionResult> cir) {
        var player = placeContext.getPlayer();
        var level = placeContext.getLevel();
        // Client-side and player-less placements capture nothing; RETURN still runs for them and
        // falls through to abortCapture.
        if (!(player instanceof ServerPlayer sp)) return;
        if (!(level instanceof ServerLevel sl)) return;
        BlockPos pos = placeContext.getClickedPos();
        // A capture already open on this cell (a replace opens one before clearing it) holds the
        // state this placement really replaces, so it is kept.
        if (BlockEditHistory.pendingEdit != null && BlockEditHistory.pendingEdit.pos().equals(pos)) return;
        // Read before place runs, so this is the state the placement will overwrite.
        BlockState oldState = sl.getBlockState(pos);
        BlockEditHistory.Edit edit =
            BlockEditHistory.captureBeforeChange(sl, pos, oldState);
        // Stays open until the matching RETURN inject commits or aborts it.
        BlockEditHistory.beginCapture(sp, edit);
    }

    @Inject(method = "place", at = @At("RETURN"))
    private void redstoneInspector$commitPlace(
        BlockPlaceContext placeContext, CallbackInfoReturnable<InteractionResult> cir) {
        InteractionResult result = cir.getReturnValue();
        var level = placeContext.getLevel();
        // Only a result that consumes the action counts as a placement; a null or non-consuming
        // result discards the capture.
        if (result != null && result.consumesAction()
                && level instanceof ServerLevel sl) {
            BlockEditHistory.commitCapture(sl);
        } else {
            BlockEditHistory.abortCapture();
        }
    }
}
