// Stand-in for the game's light layer (not part of the mod): only what the mod calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
