// Stand-in for the game's map colours (not part of the mod): only the colour the mod names.
package net.minecraft.world.level.material;

public final class MapColor {
    /**
     * No colour value here, unlike the game's.
     */
    public static final MapColor FIRE = new MapColor();

    private MapColor() {}
}
