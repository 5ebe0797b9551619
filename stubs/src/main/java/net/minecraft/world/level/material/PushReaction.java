// Stand-in for the game's piston push reaction (not part of the mod): what a push does to a block.
package net.minecraft.world.level.material;

/**
 * The game also has BLOCK, IGNORE and PUSH_ONLY.
 */
public enum PushReaction {
    /** Moved by the push. */
    NORMAL,
    /** Broken by the push, which stops at it. */
    DESTROY
}
