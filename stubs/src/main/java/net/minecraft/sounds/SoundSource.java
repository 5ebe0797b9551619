// Stand-in for the game's sound categories (not part of the mod).
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * The game has more categories.
     */
    BLOCKS, PLAYERS
}
