// Stand-in for the game's render type (not part of the mod): a named kind of draw, no GL state.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
