// Stand-in for the game's fluid state (not part of the mod): the fluid in a block.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return !isEmpty() && type.isSource(); }
    /** Height of the fluid in its block: 8/9 for a source, as the game has it; 0 when empty. */
    public float getOwnHeight() { return isEmpty() ? 0f : 8f / 9f; }
}
