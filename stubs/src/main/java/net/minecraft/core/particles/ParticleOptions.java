// Stand-in for the game's particle options (not part of the mod).
package net.minecraft.core.particles;

/**
 * The game's interface also declares getType, which this stub leaves out.
 */
public interface ParticleOptions {
}
