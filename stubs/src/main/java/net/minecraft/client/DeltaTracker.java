// Stand-in for the game's frame timing (not part of the mod): the host renders whole ticks.
package net.minecraft.client;

/**
 * Only the partial tick is offered here; the game's tracker also gives tick deltas.
 */
public interface DeltaTracker {
    DeltaTracker ONE = ignoreFrozen -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
