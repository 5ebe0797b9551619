package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.replay.ReplayBuffer;
import com.garletro.redstoneinspector.replay.ReplayDisplayResolver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure client state for the active replay-scrub session. One
 * region being scrubbed at a time. The {@link #displayedTick()} view is
 * a sliding window anchored at the buffer's newest change when the scrub
 * session was opened, so the user can scrub back to any mutation within the buffer.
 * The HUD overlay reads from this.
 */
public final class ReplayScrubClientState {
    /**
     * Static holder only; all session state lives in the static fields below.
     */
    private ReplayScrubClientState() {}

    /**
     * PAUSED is the only state in which onTick leaves scrubOffset untouched.
     */
    public enum PlayState { PAUSED, PLAYING_FWD, PLAYING_BACK }

    /** Playback multipliers for cycle-speed, in scrub ticks advanced per game tick. */
    public static final double[] SPEEDS = {0.25, 0.5, 1.0, 2.0, 4.0};
    /**
     * Must match SPEEDS in length and order; the HUD indexes it with speedIndex.
     */
    public static final String[] SPEED_LABELS = {"0.25x", "0.5x", "1x", "2x", "4x"};

    // ── session ──
    private static UUID regionId = null;
    /** Anchor: tick of the buffer's newest change when scrub was opened. */
    private static long anchorTick = 0L;
    /** Always {@code <= 0}; 0 = "now" (live), more negative = older. */
    private static int scrubOffset = 0;
    private static PlayState playState = PlayState.PAUSED;
    /** Index into {@link #SPEEDS}. */
    private static int speedIndex = 2; // 1x default
    /** Sub-tick accumulator for fractional playback speeds. */
    private static double speedAccumulator = 0.0;

    /** Cache of resolved historic states at {@link #displayedTick()}. */
    private static Map<BlockPos, BlockState> historicStates = Map.of();
    /** Positions whose live state differs from the resolved historic state. */
    private static Set<BlockPos> replayHiddenPositions = Set.of();
    /** Tick + mutationSeq at which {@link #historicStates} was last resolved. */
    private static long lastResolvedTick = -1L;
    /**
     * Both markers are reset to -1 together by open() and close(), so the next refresh recomputes.
     */
    private static long lastResolvedSeq = -1L;

    // ── queries ──

    public static boolean isActive() { return regionId != null; }
    public static UUID regionId() { return regionId; }
    public static int scrubOffset() { return scrubOffset; }
    public static PlayState playState() { return playState; }
    public static int speedIndex() { return speedIndex; }
    /**
     * anchorTick is fixed for the whole session, so offset 0 means the newest change when the
     * session opened, not current game time. Example: anchor 1000, offset -40 shows tick 960.
     */
    public static long displayedTick() { return anchorTick + scrubOffset; }
    public static long anchorTick() { return anchorTick; }

    // ── lifecycle ──

    public static synchronized void open(UUID r, long newestTick) {
        regionId = r;
        anchorTick = newestTick;
        scrubOffset = 0;
        playState = PlayState.PAUSED;
        speedAccumulator = 0.0;
        lastResolvedTick = -1;
        lastResolvedSeq = -1;
        historicStates = Map.of();
        replayHiddenPositions = Set.of();
    }

    public static synchronized void close() {
        // Capture which positions we were hiding so we can re-mesh them
        // right now — once the session ends, replayHiddenPositions is
        // emptied and refreshCacheIfStale() no longer runs, so the previous
        // hidden set is the only snapshot available.
        Set<BlockPos> oldHidden = replayHiddenPositions;
        regionId = null;
        scrubOffset = 0;
        playState = PlayState.PAUSED;
        speedAccumulator = 0.0;
        lastResolvedTick = -1;
        lastResolvedSeq = -1;
        historicStates = Map.of();
        replayHiddenPositions = Set.of();
        if (!oldHidden.isEmpty()) remesh(oldHidden);
    }

    // ── per-frame cache refresh ──
    // Read-only accessors. Renderers expect state to be populated by an
    // earlier pass (refreshCacheIfStale, called from onTick).

    public static Map<BlockPos, BlockState> historicStates() {
        // Callers get read-only views and cannot change the cache.
        return Collections.unmodifiableMap(historicStates);
    }

    public static Set<BlockPos> replayHiddenPositions() {
        return Collections.unmodifiableSet(replayHiddenPositions);
    }

    /**
     * Re-resolve the historic-state cache when either the displayed tick
     * or the buffer's mutation seq has advanced since the last call. Run
     * by {@link #onTick(Minecraft)} once per game tick.
     */
    public static synchronized void refreshCacheIfStale() {
        if (!isActive()) return;
        long t = displayedTick();
        Optional<ReplayBuffer> bo = ReplayClientStore.buffer(regionId);
        // A missing buffer counts as seq 0, and the early return needs both tick and seq
        // unchanged.
        long curSeq = bo.map(ReplayBuffer::mutationSeq).orElse(0L);
        if (t == lastResolvedTick && curSeq == lastResolvedSeq) return;
        Set<BlockPos> oldHidden = replayHiddenPositions;
        if (bo.isEmpty()) {
            historicStates = Map.of();
            replayHiddenPositions = Set.of();
            lastResolvedTick = t;
            // 0 matches the missing-buffer fallback above, so later ticks without a buffer return
            // at the staleness check.
            lastResolvedSeq = 0L;
            // Restore any previously-hidden positions on the first tick after
            // their buffer is dropped, so cells don't stay invisible.
            if (!oldHidden.isEmpty()) remesh(oldHidden);
            return;
        }
        Map<BlockPos, BlockState> resolved = ReplayDisplayResolver.displayedStates(bo.get(), t);
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Capacity is capped at 1024 so a large resolved map doesn't preallocate a huge table; the
        // set still grows as needed.
        Set<BlockPos> hidden = new HashSet<>(Math.min(resolved.size(), 1024));
        // With no level loaded nothing is hidden, but the resolved map is still stored.
        if (level != null) {
            // Identity comparison: block states are shared instances.
            for (Map.Entry<BlockPos, BlockState> e : resolved.entrySet()) {
                BlockState live = level.getBlockState(e.getKey());
                if (live != e.getValue()) hidden.add(e.getKey());
            }
        }
        historicStates = resolved;
        replayHiddenPositions = hidden;
        lastResolvedTick = t;
        lastResolvedSeq = curSeq;
        // Re-mesh the union of old+new hidden so cells that just got unhidden
        // come back into the chunk render geometry without needing a manual
        // edit.
        Set<BlockPos> union = new HashSet<>(oldHidden);
        union.addAll(hidden);
        if (!union.isEmpty()) remesh(union);
    }

    /**
     * Mark the 3×3×3 block area around every input position dirty so the
     * affected chunks re-mesh. Pads by 1 so neighbour-face optimisations
     * don't leave stale geometry behind.
     */
    private static void remesh(Set<BlockPos> positions) {
        Minecraft mc = Minecraft.getInstance();
        LevelRenderer lr = mc.levelRenderer;
        // With no level renderer yet, re-meshing is skipped.
        if (lr == null) return;
        for (BlockPos p : positions) {
            lr.setBlocksDirty(
                p.getX() - 1, p.getY() - 1, p.getZ() -1,
                p.getX() + 1, p.getY() + 1, p.getZ() + 1
            );
        }
    }

    /**
     * 0 when inactive or no buffer, which pins every clamp and jump to offset 0.
     */
    private static int bufferAgeTicks() {
        if (regionId == null) return 0;
        Optional<ReplayBuffer> b = ReplayClientStore.buffer(regionId);
        return b.map(ReplayBuffer::bufferAgeTicks).orElse(0);
    }

    // ── controls ──

    public static synchronized void stepBack() {
        if (!isActive()) return;
        // clamp() keeps the offset within [-age, 0].
        scrubOffset--;
        playState = PlayState.PAUSED;
        clamp();
    }

    public static synchronized void stepForward() {
        if (!isActive()) return;
        scrubOffset++;
        playState = PlayState.PAUSED;
        clamp();
    }

    public static synchronized void cycleSpeed() {
        // Wraps from 4x back to 0.25x. It works while inactive, and the choice carries into later
        // sessions.
        speedIndex = (speedIndex + 1) % SPEEDS.length;
    }

    public static synchronized void togglePlay() {
        if (!isActive()) return;
        if (playState != PlayState.PAUSED) {
            playState = PlayState.PAUSED;
            speedAccumulator = 0.0;
            return;
        }
        // At live with history available there is nothing ahead, so play
        // backward; from any scrubbed-back position play forward toward live.
        int age = bufferAgeTicks();
        // With age 0 at live this picks PLAYING_FWD, which onTick pauses on its next run because
        // the offset is already 0.
        if (scrubOffset >= 0 && age > 0) {
            playState = PlayState.PLAYING_BACK;
        } else {
            playState = PlayState.PLAYING_FWD;
        }
        speedAccumulator = 0.0;
    }

    /** Force backward playback. */
    public static synchronized void playBackward() {
        if (!isActive()) return;
        // speedAccumulator is left as is, so any leftover fraction carries into backward play.
        playState = PlayState.PLAYING_BACK;
    }

    /** Jump scrub to the oldest tick currently in the buffer, paused. */
    public static synchronized void jumpOldest() {
        if (!isActive()) return;
        // With age 0 this is 0, which is live.
        scrubOffset = -bufferAgeTicks();
        playState = PlayState.PAUSED;
    }

    /** Jump scrub back to live ("now"), paused. */
    public static synchronized void jumpLive() {
        if (!isActive()) return;
        scrubOffset = 0;
        playState = PlayState.PAUSED;
    }

    /**
     * Jump scrub to a specific fraction {@code [0, 1]} of the buffer window
     * (0 = oldest, 1 = live). Always pauses.
     */
    public static synchronized void setScrubFraction(double frac) {
        if (!isActive()) return;
        double clamped = Math.max(0.0, Math.min(1.0, frac));
        int age = bufferAgeTicks();
        // Example: age 200, frac 0.25 gives round(-200 * 0.75) = -150. frac 1 gives 0.
        scrubOffset = (int) Math.round(-age * (1.0 - clamped));
        playState = PlayState.PAUSED;
        speedAccumulator = 0.0;
    }

    /**
     * Per-tick animation step + cache refresh — advance the scrub position
     * when playing, pausing when either end of the buffer is reached.
     */
    public static synchronized void onTick(Minecraft mc) {
        if (!isActive()) return;
        // Refresh the cache before anything reads it.
        refreshCacheIfStale();
        if (playState == PlayState.PAUSED) return;

        // Sub-tick accumulation so 0.25x playback advances ~once per 4 ticks.
        double sign = (playState == PlayState.PLAYING_FWD) ? 1.0 : -1.0;
        // Example: at 0.25x forward the accumulator reads 0.25, 0.5, 0.75, 1.0, so the offset
        // moves once on the fourth tick. At 4x it moves 4 times per tick.
        speedAccumulator += SPEEDS[speedIndex] * sign;
        while (speedAccumulator >= 1.0) { scrubOffset++; speedAccumulator -= 1.0; }
        while (speedAccumulator <= -1.0) { scrubOffset--; speedAccumulator += 1.0; }

        // Reaching the end it plays toward (or passing either end) clamps, pauses and drops the
        // leftover fraction, so a slow start from the other end goes on. With age 0 both ends are
        // 0, so any playback stops at once.
        int age = bufferAgeTicks();
        if (scrubOffset > 0 || scrubOffset == 0 && sign > 0) {
            scrubOffset = 0;
            playState = PlayState.PAUSED;
            speedAccumulator = 0.0;
        } else if (scrubOffset < -age || scrubOffset == -age && sign < 0) {
            scrubOffset = -age;
            playState = PlayState.PAUSED;
            speedAccumulator = 0.0;
        }
    }

    /**
     * The offset ends up within [-age, 0]; with age 0 it is pinned to live.
     */
    private static void clamp() {
        int age = bufferAgeTicks();
        if (scrubOffset > 0) scrubOffset = 0;
        if (scrubOffset < -age) scrubOffset = -age;
    }
}
