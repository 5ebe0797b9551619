// Stand-in for the game's fluid kind (not part of the mod).
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;
    private final boolean source;

    public Fluid(boolean source) {
        this.source = source;
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /**
     * One fixed flag here; the game asks per FluidState.
     */
    public boolean isSource() {
        return source;
    }
}
