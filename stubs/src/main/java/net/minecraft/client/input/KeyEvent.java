// Stand-in for the game's key event (not part of the mod): only what the mod calls.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
