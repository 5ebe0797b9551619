// Stand-in for the game's sound event (not part of the mod): a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Lacks the game's optional fixed range.
 */
public record SoundEvent(Identifier location) {
    public static SoundEvent of(String path) {
        return new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
