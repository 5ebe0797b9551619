// Stand-in for the game's ValueInput (not part of the mod): saved values handed to a block entity's load.
package net.minecraft.world.level.storage;

/** The stand-in's only kind is TagValueInput; block entities read its tag(). */
public interface ValueInput {
}
