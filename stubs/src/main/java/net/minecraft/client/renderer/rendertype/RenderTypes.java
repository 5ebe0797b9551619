// Stand-in for the game's render type list (not part of the mod): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType SECONDARY_BLOCK_OUTLINE = new RenderType("secondary_block_outline");
    private static final RenderType DEBUG_FILLED_BOX = new RenderType("debug_filled_box");

    private RenderTypes() {}

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType secondaryBlockOutline() {
        return SECONDARY_BLOCK_OUTLINE;
    }

    public static RenderType debugFilledBox() {
        return DEBUG_FILLED_BOX;
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        // A new record each call, equal by name; the game caches one per texture.
        return new RenderType("armor_cutout_no_cull:" + texture);
    }
}
