package com.garletro.redstoneinspector.replay;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

/**
 * Bounded ring of replay entries keyed by Minecraft server tick. Entries older
 * than the current maxTicks window are evicted on append().
 */
public final class ReplayBuffer {

    /**
     * Hard cap applied after the tick window, so a burst of changes inside one window still stays
     * bounded.
     */
    public static final int MAX_ENTRIES = 32_768;
    public static final int MIN_MAX_TICKS = 60;
    public static final int MAX_MAX_TICKS = 6_000;
    public static final int DEFAULT_MAX_TICKS = 1_200;

    private final Deque<ChangeEntry> entries = new ArrayDeque<>();
    private int maxTicks;

    /** Monotonic counter bumped whenever the stored entries change, so
     * observers can detect changes by comparing against the value seen
     * last time. */
    private long mutationSeq = 0L;
    public long mutationSeq() { return mutationSeq; }

    public ReplayBuffer(int maxTicks) {
        this.maxTicks = clampMaxTicks(maxTicks);
    }

    public ReplayBuffer() {
        this(DEFAULT_MAX_TICKS);
    }

    /** Append a new entry and evict any leading entries that fall outside the
     *  window or exceed the entry cap. */
    public void append(ChangeEntry e) {
        entries.addLast(e);
        // The window is measured back from the appended entry's tick, so ticks are expected in
        // non-decreasing order. For example, tick 2000 with maxTicks 1200 evicts entries before
        // tick 800 and keeps tick 800 itself.
        long cutoff = e.tick() - maxTicks;
        while (!entries.isEmpty() && entries.peekFirst().tick() < cutoff) {
            entries.pollFirst();
        }
        // The count cap evicts oldest first, whatever their tick.
        while (entries.size() > MAX_ENTRIES) {
            entries.pollFirst();
        }
        mutationSeq++;
    }

    public int size() { return entries.size(); }

    public boolean isEmpty() { return entries.isEmpty(); }

    /** Tick of the oldest entry, or Long.MIN_VALUE if empty. */
    public long oldestTick() {
        ChangeEntry e = entries.peekFirst();
        return e == null ? Long.MIN_VALUE : e.tick();
    }

    /** Tick of the newest entry, or Long.MIN_VALUE if empty. */
    public long newestTick() {
        ChangeEntry e = entries.peekLast();
        return e == null ? Long.MIN_VALUE : e.tick();
    }

    /**
     * Span in ticks from the oldest to the newest entry. It is 0 when empty or when all entries
     * share one tick.
     */
    public int bufferAgeTicks() {
        if (entries.isEmpty()) return 0;
        return (int) (newestTick() - oldestTick());
    }

    /** Read-only, in-order view of the entries. */
    public Iterable<ChangeEntry> entries() {
        return Collections.unmodifiableCollection(entries);
    }

    public int maxTicks() { return maxTicks; }

    /** Shrinking the window immediately evicts now-out-of-range entries. */
    public void setMaxTicks(int v) {
        this.maxTicks = clampMaxTicks(v);
        if (entries.isEmpty()) return;
        // The cutoff uses the newest stored tick, not the current server tick, so an idle buffer
        // keeps its last window.
        long cutoff = newestTick() - this.maxTicks;
        int before = entries.size();
        while (!entries.isEmpty() && entries.peekFirst().tick() < cutoff) {
            entries.pollFirst();
        }
        // Bumped only when something was evicted, so a resize that removes nothing isn't reported
        // as a change.
        if (entries.size() != before) mutationSeq++;
    }

    public void clear() {
        if (!entries.isEmpty()) {
            entries.clear();
            mutationSeq++;
        }
    }

    private static int clampMaxTicks(int v) {
        // Clamps into [60, 6000]. For example, 10 becomes 60 and 10_000 becomes 6000.
        return Math.max(MIN_MAX_TICKS, Math.min(v, MAX_MAX_TICKS));
    }
}
