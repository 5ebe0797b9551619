package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.SignalTagStore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keep labels across piston push/pull.
 *
 * <p>HEAD-capture the labels of the blocks about to move into a ThreadLocal snapshot.
 * TAIL-relocate: for every captured pos whose destination {@code pos.relative(movementDirection)}
 * is non-air, move the label onto the new pos (delete the old, write the new). Movement
 * direction inverts when the move was a retract.
 *
 * <p>If the destination already has a label, or is air, the old label is left in place.
 */
@Mixin(PistonBaseBlock.class)
public abstract class SignalTagPistonMixin {

    /** Per-thread HEAD→TAIL handoff; cleared at TAIL. */
    private static final ThreadLocal<Map<BlockPos, LabelData>> SIGNAL_TAG_SNAPSHOT =
            ThreadLocal.withInitial(LinkedHashMap::new);

    @Inject(method = "moveBlocks", at = @At("HEAD"))
    private void redstoneInspector$captureSignalTags(Level level, BlockPos pos, Direction direction, boolean extending, CallbackInfoReturnable<Boolean> cir) {
        // TAIL injects only before the method's last return, so a move that returns earlier leaves
        // the snapshot filled. Clearing here keeps it out of the next move.
        Map<BlockPos, LabelData> snap = SIGNAL_TAG_SNAPSHOT.get();
        snap.clear();
        // Client-side moves capture nothing, so TAIL stops at its empty check.
        if (!(level instanceof ServerLevel sl)) return;
        SignalTagStore store = SignalTagStore.get(sl);
        if (store.entries().isEmpty()) return;
        // The blocks that move, resolved as moveBlocks resolves them; blocks the push destroys keep
        // their labels on their cells. Cells a push leaves are filled by the block behind or the
        // head, so the cells cannot tell afterwards what moved. Last first, as moveBlocks moves
        // them, so TAIL moves a label out of a cell before the label behind moves into it.
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, direction, extending);
        if (!resolver.resolve()) return;
        List<BlockPos> toPush = resolver.getToPush();
        for (int i = toPush.size() - 1; i >= 0; i--) {
            BlockPos p = toPush.get(i);
            store.get(p).ifPresent(label -> snap.put(p, label));
        }
    }

    @Inject(method = "moveBlocks", at = @At("TAIL"))
    private void redstoneInspector$relocateSignalTags(Level level, BlockPos pos, Direction direction, boolean extending, CallbackInfoReturnable<Boolean> cir) {
        Map<BlockPos, LabelData> snap = SIGNAL_TAG_SNAPSHOT.get();
        // Nothing was captured, so there is nothing to clear before the try.
        if (snap.isEmpty()) return;
        try {
            // Boolean.TRUE.equals also treats a null return value as a failed move.
            if (!Boolean.TRUE.equals(cir.getReturnValue())) {
                // Failed move: nothing physically moved, so nothing to relocate.
                // The finally still drops the snapshot.
                return;
            }
            if (!(level instanceof ServerLevel sl)) return;
            SignalTagStore store = SignalTagStore.get(sl);
            // extending = true: blocks move in `direction`.
            // extending = false: blocks move in -direction.
            Direction moveDir = extending ? direction : direction.getOpposite();
            for (Map.Entry<BlockPos, LabelData> entry : snap.entrySet()) {
                BlockPos oldPos = entry.getKey();
                if (!level.hasChunkAt(oldPos)) continue;
                BlockPos newPos = oldPos.relative(moveDir);
                if (!level.hasChunkAt(newPos)) continue;
                if (level.getBlockState(newPos).isAir()) {
                    // Nothing arrived at the destination; leave the label where it was.
                    continue;
                }
                // Reads the live store, so a label already moved to newPos earlier in this loop
                // also blocks this one.
                if (store.get(newPos).isPresent()) {
                    // Destination already carries a label - refuse to overwrite it.
                    continue;
                }
                // The old entry is removed before the new one is written at newPos.
                store.remove(sl, oldPos);
                store.set(sl, newPos, entry.getValue());
            }
        } finally {
            // Runs on every exit from the try, including the failed-move return and exceptions.
            snap.clear();
        }
    }
}
