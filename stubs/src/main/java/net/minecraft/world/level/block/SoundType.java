// Stand-in for the game's block sound sets (not part of the mod): only names, no sounds.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");

    public final String name;

    private SoundType(String name) {
        this.name = name;
    }
}
