// Stand-in for the game's interaction hand (not part of the mod): only what the mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
