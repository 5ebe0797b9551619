// Stand-in for the game's ray-pick result (not part of the mod): only what the mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    /**
     * There is no ENTITY constant, unlike the game's enum.
     */
    public enum Type { MISS, BLOCK }
}
