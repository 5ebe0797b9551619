package com.garletro.redstoneinspector.edit;

import com.garletro.redstoneinspector.RedstoneInspectorMod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

import org.jspecify.annotations.Nullable;

/**
 * Per-player undo/redo stack of block state + block entity NBT diffs.
 *
 * <p>Callers wrap a change in {@link #beginCapture}/{@link #commitCapture}: the pending
 * edit holds the old state + BE tag, and the commit reads the new state + BE tag back
 * from the level and stores the resulting {@link Edit} so undo/redo can re-apply
 * either direction.
 *
 * <p>Tracking is bounded: each player has at most {@link #MAX_HISTORY} undo steps; the
 * redo stack is cleared whenever a fresh edit is recorded (classic linear history).
 */
public final class BlockEditHistory {
    private BlockEditHistory() {}

    /**
     * Example: recording a 65th edit drops the oldest, leaving 64 undo steps.
     */
    private static final int MAX_HISTORY = 64;

    /**
     * A single recorded edit. Stored state is enough to perform both undo (apply
     * old) and redo (apply new). Block entity NBT is captured via
     * {@link BlockEntity#saveWithFullMetadata}.
     */
    public record Edit(
        BlockPos pos,
        BlockState oldState,
        @Nullable CompoundTag oldBeTag,
        BlockState newState,
        @Nullable CompoundTag newBeTag
    ) implements HistoryEntry {

        @Override public void undo(ServerLevel level) { applyEdit(level, pos, oldState, oldBeTag); }
        @Override public void redo(ServerLevel level) { applyEdit(level, pos, newState, newBeTag); }
    }

    /** Generic history entry; undo/redo run whichever {@code undo}/{@code redo} the entry exposes. */
    public interface HistoryEntry {
        void undo(ServerLevel level);
        void redo(ServerLevel level);
    }

    /** An entry with the level it was recorded in, where its undo and redo act. */
    private record InLevel(ServerLevel level, HistoryEntry entry) implements HistoryEntry {
        @Override public void undo(ServerLevel current) { entry.undo(level); }
        @Override public void redo(ServerLevel current) { entry.redo(level); }
    }

    private static final class PlayerHistory {
        final Deque<HistoryEntry> undo = new ArrayDeque<>();
        final Deque<HistoryEntry> redo = new ArrayDeque<>();
    }

    /**
     * Keyed by UUID, so a player keeps their history across reconnects while the server runs.
     */
    private static final Map<UUID, PlayerHistory> PLAYERS = new ConcurrentHashMap<>();

    /** Drops every player's history; called when the server stops. */
    public static void clear() {
        PLAYERS.clear();
    }

    // ── Capture/commit protocol ─────────────────────────────────────────────
    // Callers wrap their edit in:
    //   1. beginCapture(player, edit-with-old-state)  ← snapshot old, BE-tag
    //   2. perform the actual change
    //   3. commitCapture(level)
    // If the change is a no-op the commit is not recorded.

    public static @Nullable ServerPlayer pendingPlayer;
    public static @Nullable Edit pendingEdit;

    public static void beginCapture(ServerPlayer player, Edit edit) {
        pendingPlayer = player;
        pendingEdit = edit;
    }

    /** Capture the post-change state from the level and (if it differs) commit to history. */
    public static void commitCapture(ServerLevel level) {
        // A commit with no matching beginCapture does nothing.
        if (pendingPlayer == null || pendingEdit == null) return;
        Edit finalEdit = captureAfterChange(level, pendingEdit);
        // Record only if the block state changed or an existing BE tag changed.
        if (!finalEdit.oldState().equals(finalEdit.newState())
            || finalEdit.oldBeTag() != null && !finalEdit.oldBeTag().equals(finalEdit.newBeTag())) {
            record(pendingPlayer, finalEdit);
        }
        // The slot is cleared whether or not anything was recorded, so a later commit cannot reuse
        // this capture.
        pendingPlayer = null; pendingEdit = null;
    }

    /** Roll back the pending capture without writing history (e.g. on failure mid-change). */
    public static void abortCapture() {
        pendingPlayer = null; pendingEdit = null;
    }

    // ── History operations ──────────────────────────────────────────────────

    private static PlayerHistory of(ServerPlayer p) {
        return PLAYERS.computeIfAbsent(p.getUUID(), id -> new PlayerHistory());
    }

    public static void record(ServerPlayer player, HistoryEntry entry) {
        PlayerHistory h = of(player);
        h.undo.addLast(player.level() instanceof ServerLevel sl ? new InLevel(sl, entry) : entry);
        while (h.undo.size() > MAX_HISTORY) h.undo.removeFirst();
        // Any new entry discards the redo stack, keeping history linear.
        h.redo.clear();
    }

    /** Convenience for capture sites where the new state isn't known yet (two-stage
     *  capture). */
    public static Edit captureBeforeChange(ServerLevel level, BlockPos pos, BlockState newStateExpected) {
        BlockState oldState = level.getBlockState(pos);
        CompoundTag oldBeTag = saveBlockEntity(level, pos);
        // newBeTag stays null here; captureAfterChange replaces both new fields with what the
        // level actually holds.
        return new Edit(pos.immutable(), oldState, oldBeTag, newStateExpected, null);
    }

    /** Update an in-flight Edit with the post-mutation state. */
    public static Edit captureAfterChange(ServerLevel level, Edit pending) {
        BlockState ns = level.getBlockState(pending.pos());
        CompoundTag nbt = saveBlockEntity(level, pending.pos());
        // The old half comes from the pending edit, and the expected new state is replaced by the
        // real one.
        return new Edit(pending.pos(), pending.oldState(), pending.oldBeTag(), ns, nbt);
    }

    /** @return true if there was something to undo. */
    public static boolean undo(ServerPlayer player) {
        PlayerHistory h = of(player);
        HistoryEntry e = h.undo.pollLast();
        if (e == null) return false;
        // A recorded entry acts in the level it was recorded in, wherever the player is now. A
        // non-ServerLevel skips applying, but the entry still moves to the redo stack.
        if (player.level() instanceof ServerLevel sl) e.undo(sl);
        h.redo.addLast(e);
        return true;
    }

    /** @return true if there was something to redo. */
    public static boolean redo(ServerPlayer player) {
        PlayerHistory h = of(player);
        HistoryEntry e = h.redo.pollLast();
        if (e == null) return false;
        if (player.level() instanceof ServerLevel sl) e.redo(sl);
        h.undo.addLast(e);
        return true;
    }

    /**
     * Apply a state + optional BE NBT blob to a position. Used by both undo (old)
     * and redo (new). The flags {@code 3} notify neighbours and clients.
     */
    public static void applyEdit(ServerLevel level, BlockPos pos, BlockState state, @Nullable CompoundTag beTag) {
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // A null or empty tag leaves the block entity that setBlock created with its default data.
        if (beTag != null && !beTag.isEmpty()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) loadBlockEntity(level, pos, be, beTag);
        }
    }

    // ── NBT helpers ─────────────────────────────────────────────────────────

    public static void loadBlockEntity(ServerLevel level, BlockPos pos, BlockEntity be, CompoundTag tag) {
        HolderLookup.Provider holders = level.registryAccess();
        // The collector is closed right after loading, and its label names the position being
        // restored.
        try (ProblemReporter.ScopedCollector reporter =
                 new ProblemReporter.ScopedCollector(() -> "block_edit_undo " + pos, RedstoneInspectorMod.LOGGER)) {
            ValueInput in = TagValueInput.create(reporter, holders, tag);
            be.loadWithComponents(in);
        }
        // Marks the block entity changed, so the loaded data is saved with its chunk.
        be.setChanged();
    }

    /** Returns the BE NBT (with full metadata, including `id`) or null if no BE at pos. */
    public static @Nullable CompoundTag saveBlockEntity(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return null;
        // Full metadata includes the block entity id and position, matching what loadBlockEntity
        // reads back on undo or redo.
        return be.saveWithFullMetadata(level.registryAccess());
    }
}
