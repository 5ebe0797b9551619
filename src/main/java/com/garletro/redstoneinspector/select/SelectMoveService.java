package com.garletro.redstoneinspector.select;

import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.edit.BlockEditHistory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Atomic server-side move for the grabbed selection. Reads every source state +
 * BE, clears every source, then writes each rotated state to its destination
 * with its BE loaded — so a cell can land on a cell another cell vacated in the
 * same move (block-by-block setBlock would wipe it). Feeds a single
 * {@link BulkEditEntry} for one-commit Ctrl+Z.
 *
 * <p>Server-authoritative: the client ghost is predictive, {@code applyMove} is
 * the truth. All rejects happen before any mutation.
 */
public final class SelectMoveService {

    /**
     * Cap applies to the raw request before dedupe, so a list over 8192 entries is rejected even
     * if duplicates would bring it under.
     */
    public static final int MAX_MOVE = 8192;
    /**
     * The same flags are used for every source clear and destination write in both move and
     * duplicate; the explicit updateNeighborsAt passes run afterwards in both.
     */
    private static final int FLAGS = 2 | 16 | 256 | 32;

    private SelectMoveService() {}

    public sealed interface Result permits Result.Ok, Result.Err {
        /** Success, with the number of cells moved or pasted. */
        record Ok(int moved) implements Result {}

        /** Rejection, with a short reason key. */
        record Err(String reason) implements Result {}
    }

    /**
     * Any Err returns before the world is touched. Ok counts distinct cells, which can be fewer
     * than sourcesIn.size() when duplicates were sent.
     */
    public static Result applyMove(ServerLevel level, ServerPlayer player,
            List<BlockPos> sourcesIn, BlockPos offset, BlockPos pivot, int rotationSteps) {
        if (sourcesIn.isEmpty()) return new Result.Err("empty");
        // Maps any int into 0..3, for example -1 becomes 3, 5 becomes 1 and -4 becomes 0.
        int normSteps = ((rotationSteps % 4) + 4) % 4;
        // Only a move with no shift and a whole-turn rotation is a no-op; a rotation about the
        // pivot with zero offset still moves cells.
        if (offset.equals(BlockPos.ZERO) && normSteps == 0) return new Result.Err("zero_offset");
        if (sourcesIn.size() > MAX_MOVE) return new Result.Err("over_cap");

        // dedupe + deterministic order (chunk-major, then y, x, z)
        BlockPos[] sources = sourcesIn.stream().distinct().map(BlockPos::immutable)
                .sorted(Comparator.comparingLong((BlockPos p) ->
                        ChunkPos.pack(p.getX() >> 4, p.getZ() >> 4))
                        .thenComparingInt(Vec3i::getY)
                        .thenComparingInt(Vec3i::getX)
                        .thenComparingInt(Vec3i::getZ))
                .toArray(BlockPos[]::new);
        int n = sources.length;
        BlockPos[] dests = new BlockPos[n];
        for (int i = 0; i < n; i++) {
            // dests[i] pairs with sources[i], and that index pairing is kept all the way into the
            // history entry.
            dests[i] = SelectModeClientState.transformCell(sources[i], pivot, normSteps, offset);
        }
        // two sources → one dest = corruption
        Set<BlockPos> destDup = new HashSet<>();
        for (BlockPos d : dests) {
            // Without this check, one destination would be written twice and one cell's contents
            // lost.
            if (!destDup.add(d)) return new Result.Err("dup_dest");
            // The level refuses writes outside its build height, so such a cell would be lost.
            if (level.isOutsideBuildHeight(d)) return new Result.Err("outside_build_height");
        }
        // both source+dest chunks must be loaded (intra-chunk moves share one key)
        Set<Long> needChunks = new HashSet<>();
        for (int i = 0; i < n; i++) {
            needChunks.add(ChunkPos.pack(sources[i].getX() >> 4, sources[i].getZ() >> 4));
            needChunks.add(ChunkPos.pack(dests[i].getX() >> 4, dests[i].getZ() >> 4));
        }
        for (long key : needChunks) {
            int cx = ChunkPos.getX(key);
            int cz = ChunkPos.getZ(key);
            // Checked before any read or write, so a move never half-applies across an unloaded
            // chunk.
            if (!level.hasChunk(cx, cz)) return new Result.Err("unloaded_chunk");
        }
        // Both ends of every cell must be within reach; creative players skip this (see
        // withinReach).
        if (!withinReach(player, sources, dests)) return new Result.Err("out_of_reach");

        Rotation rot = BulkEditEntry.rotationFromSteps(normSteps);
        BlockState[] srcStates = new BlockState[n];
        CompoundTag[] srcNbts = new CompoundTag[n];
        for (int i = 0; i < n; i++) {
            srcStates[i] = level.getBlockState(sources[i]);
            BlockEntity be = level.getBlockEntity(sources[i]);
            // Every source must be captured before the clear pass, because a destination may be
            // another cell's source.
            srcNbts[i] = be != null ? be.saveWithFullMetadata(level.registryAccess()) : null;
        }

        // dests we may overwrite OUTSIDE the source set need a prev snapshot for undo
        Set<BlockPos> srcSet = new HashSet<>(Arrays.asList(sources));
        BlockState[] destPrevStates = new BlockState[n];
        CompoundTag[] destPrevNbts = new CompoundTag[n];
        for (int i = 0; i < n; i++) {
            // A destination that is also a source is already captured in srcStates/srcNbts, so its
            // prev entries stay null.
            if (!srcSet.contains(dests[i])) {
                destPrevStates[i] = level.getBlockState(dests[i]);
                BlockEntity be = level.getBlockEntity(dests[i]);
                destPrevNbts[i] = be != null ? be.saveWithFullMetadata(level.registryAccess()) : null;
            }
        }

        // Clear every source, then write every rotated state + BE in one pass.
        for (BlockPos p : sources) {
            // The block entity's data is already saved in srcNbts; it is removed explicitly before
            // the air write.
            level.removeBlockEntity(p);
            level.setBlock(p, Blocks.AIR.defaultBlockState(), FLAGS);
        }
        for (int i = 0; i < n; i++) {
            BlockState placement = (rot == Rotation.NONE)
                    ? srcStates[i]
                    : srcStates[i].rotate(rot);
            // All sources are air by now, so landing on a cell another source vacated cannot
            // clobber data that still has to move.
            level.setBlock(dests[i], placement, FLAGS);
            if (srcNbts[i] != null) {
                BlockEntity be = level.getBlockEntity(dests[i]);
                // The saved tag is applied only if the placed state created a block entity at the
                // destination; otherwise it is dropped.
                if (be != null) BlockEditHistory.loadBlockEntity(level, dests[i], be, srcNbts[i]);
            }
        }
        // Neighbor updates run only after all cells are written: one for every
        // dest, and one for every vacated source that no dest landed on.
        Set<BlockPos> destSet = new HashSet<>(Arrays.asList(dests));
        for (int i = 0; i < n; i++) {
            // This runs only after every cell is written, so neighbours react to the finished
            // layout, not a half-moved circuit.
            level.updateNeighborsAt(dests[i], level.getBlockState(dests[i]).getBlock(), null);
        }
        for (int i = 0; i < n; i++) {
            BlockPos s = sources[i];
            // A source that another cell landed on has already been updated in the destination
            // pass.
            if (!destSet.contains(s)) {
                level.updateNeighborsAt(s, Blocks.AIR, null);
            }
        }

        // One entry covers the whole move, so a single undo reverses it.
        BlockEditHistory.record(player, new BulkEditEntry(
                Arrays.asList(sources), Arrays.asList(dests), srcStates, srcNbts,
                destPrevStates, destPrevNbts, normSteps));
        RedstoneInspectorMod.LOGGER.info("[select-move] player={} n={} offset={} rot={} pivot={}",
                player.getName().getString(), n, offset, normSteps, pivot);
        return new Result.Ok(n);
    }

    // ---- duplicate (paste a fresh copy, do NOT clear sources) ----

    /**
     * Paste a fresh copy of the selection (sources unchanged). Writes the
     * rotated state + cloned BE to each destination. Two sources mapping to one
     * dest is rejected; a paste landing on the original or other existing
     * blocks just overwrites them. Sources-clear is NOT performed. Undo
     * geometry comes from the BulkPasteEntry's prev snapshot.
     */
    public static Result applyDuplicate(ServerLevel level, ServerPlayer player,
            List<BlockPos> sourcesIn, BlockPos offset, BlockPos pivot, int rotationSteps) {
        if (sourcesIn.isEmpty()) return new Result.Err("empty");
        // Unlike move, there is no zero-offset check, so an unshifted, unrotated duplicate pastes
        // over the originals themselves.
        int normSteps = ((rotationSteps % 4) + 4) % 4;
        if (sourcesIn.size() > MAX_MOVE) return new Result.Err("over_cap");

        BlockPos[] sources = sourcesIn.stream().distinct().map(BlockPos::immutable)
                .sorted(Comparator.comparingLong((BlockPos p) ->
                        ChunkPos.pack(p.getX() >> 4, p.getZ() >> 4))
                        .thenComparingInt(Vec3i::getY)
                        .thenComparingInt(Vec3i::getX)
                        .thenComparingInt(Vec3i::getZ))
                .toArray(BlockPos[]::new);
        int n = sources.length;
        BlockPos[] dests = new BlockPos[n];
        for (int i = 0; i < n; i++) {
            dests[i] = SelectModeClientState.transformCell(sources[i], pivot, normSteps, offset);
        }
        // two sources → one dest = corruption
        Set<BlockPos> destDup = new HashSet<>();
        for (BlockPos d : dests) {
            if (!destDup.add(d)) return new Result.Err("dup_dest");
            if (level.isOutsideBuildHeight(d)) return new Result.Err("outside_build_height");
        }
        Set<Long> needChunks = new HashSet<>();
        for (int i = 0; i < n; i++) {
            needChunks.add(ChunkPos.pack(sources[i].getX() >> 4, sources[i].getZ() >> 4));
            needChunks.add(ChunkPos.pack(dests[i].getX() >> 4, dests[i].getZ() >> 4));
        }
        for (long key : needChunks) {
            int cx = ChunkPos.getX(key);
            int cz = ChunkPos.getZ(key);
            if (!level.hasChunk(cx, cz)) return new Result.Err("unloaded_chunk");
        }
        if (!withinReach(player, sources, dests)) return new Result.Err("out_of_reach");

        Rotation rot = BulkEditEntry.rotationFromSteps(normSteps);
        BlockState[] srcStates = new BlockState[n];
        CompoundTag[] srcNbts = new CompoundTag[n];
        for (int i = 0; i < n; i++) {
            srcStates[i] = level.getBlockState(sources[i]);
            BlockEntity be = level.getBlockEntity(sources[i]);
            srcNbts[i] = be != null ? be.saveWithFullMetadata(level.registryAccess()) : null;
        }
        BlockState[] destPrevStates = new BlockState[n];
        CompoundTag[] destPrevNbts = new CompoundTag[n];
        for (int i = 0; i < n; i++) {
            // Every destination is snapshotted, including ones on sources, because sources are not
            // cleared in duplicate mode.
            destPrevStates[i] = level.getBlockState(dests[i]);
            BlockEntity be = level.getBlockEntity(dests[i]);
            destPrevNbts[i] = be != null ? be.saveWithFullMetadata(level.registryAccess()) : null;
        }
        for (int i = 0; i < n; i++) {
            BlockState placement = (rot == Rotation.NONE)
                    ? srcStates[i]
                    : srcStates[i].rotate(rot);
            // srcStates were all read above, so overwriting another cell's source still pastes
            // that source's original content.
            level.setBlock(dests[i], placement, FLAGS);
            if (srcNbts[i] != null) {
                BlockEntity be = level.getBlockEntity(dests[i]);
                if (be != null) BlockEditHistory.loadBlockEntity(level, dests[i], be, srcNbts[i]);
            }
        }
        // updateNeighborsAt fires for every dest; sources are untouched in
        // duplicate mode so no vacated pass is needed.
        for (int i = 0; i < n; i++) {
            level.updateNeighborsAt(dests[i], level.getBlockState(dests[i]).getBlock(), null);
        }

        // Per-dest placement states (the rotated srcStates) recorded in the
        // history entry alongside the previous dest contents.
        BlockState[] placementStates = new BlockState[n];
        for (int i = 0; i < n; i++) {
            // Recomputed with the same rotation as the write pass, so the recorded states match
            // what was placed.
            placementStates[i] = (rot == Rotation.NONE)
                    ? srcStates[i]
                    : srcStates[i].rotate(rot);
        }
        BlockEditHistory.record(player, new BulkPasteEntry(
                Arrays.asList(dests), placementStates, srcNbts, destPrevStates, destPrevNbts));
        RedstoneInspectorMod.LOGGER.info("[select-duplicate] player={} n={} offset={} rot={} pivot={}",
                player.getName().getString(), n, offset, normSteps, pivot);
        return new Result.Ok(n);
    }

    private static boolean withinReach(ServerPlayer player, BlockPos[] sources, BlockPos[] dests) {
        if (player.getAbilities().instabuild) return true; // creative: unlimited
        // 64 squared is 4096; comparing squared distances avoids a sqrt per cell.
        double maxSq = 64.0 * 64.0; // 64-block radius from the eye
        for (int i = 0; i < sources.length; i++) {
            if (sqDist(player, sources[i]) > maxSq) return false;
            if (sqDist(player, dests[i]) > maxSq) return false;
        }
        return true;
    }

    private static double sqDist(ServerPlayer p, BlockPos pos) {
        // Distance is measured to the block centre, so a block at x=10 is taken as x=10.5.
        double dx = pos.getX() + 0.5 - p.getX();
        // The vertical offset is taken from eye height; the horizontal offsets are taken from the
        // player's position.
        double dy = pos.getY() + 0.5 - p.getEyeY();
        double dz = pos.getZ() + 0.5 - p.getZ();
        return dx * dx + dy * dy + dz * dz;
    }
}
