// Stand-in for the game's render pipelines (not part of the mod): only what the mod names.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class RenderPipelines {
    /** No GL: a pipeline is just a named render type here. */
    public static final RenderType GUI_TEXTURED = new RenderType("gui_textured");

    private RenderPipelines() {}
}
