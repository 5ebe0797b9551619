// Stand-in for the game's map colours (not part of the mod): only the colours used.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor FIRE = new MapColor(0xFF0000);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
