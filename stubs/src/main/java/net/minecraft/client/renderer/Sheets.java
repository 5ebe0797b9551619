// Stand-in for the game's texture sheets (not part of the mod): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class Sheets {
    private static final RenderType TRANSLUCENT_BLOCK = new RenderType("translucent_block_sheet");

    private Sheets() {}

    public static RenderType translucentBlockSheet() {
        return TRANSLUCENT_BLOCK;
    }
}
