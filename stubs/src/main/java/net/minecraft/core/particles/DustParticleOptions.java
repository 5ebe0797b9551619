// Stand-in for the game's redstone dust particle (not part of the mod): colour and scale.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
