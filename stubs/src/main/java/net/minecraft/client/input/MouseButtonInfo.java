// Stand-in for the game's mouse button info (not part of the mod): only what the mod calls.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
