// Stand-in for the game's block sound sets (not part of the mod): only the set the mod names, no sounds.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType METAL = new SoundType();

    private SoundType() {}
}
