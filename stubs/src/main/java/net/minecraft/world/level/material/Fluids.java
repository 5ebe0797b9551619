// Stand-in for the game's fluid list (not part of the mod).
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(false);
    public static final Fluid WATER = new Fluid(true);
    public static final Fluid FLOWING_WATER = new Fluid(false);

    /**
     * Only water here; the game also lists lava.
     */
    private Fluids() {}
}
