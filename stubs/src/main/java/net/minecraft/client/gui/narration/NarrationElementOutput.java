// Stand-in for the game's narration output (not part of the mod): only a type the mod names.
package net.minecraft.client.gui.narration;

/**
 * No methods here, unlike the game's interface.
 */
public interface NarrationElementOutput {
}
