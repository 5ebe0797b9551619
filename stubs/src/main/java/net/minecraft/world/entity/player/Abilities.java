// Stand-in for the game's player abilities (not part of the mod): only what the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying, mayfly, instabuild;
    public boolean mayBuild = true;
}
