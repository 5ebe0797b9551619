// Stand-in for the game's overlay texture (not part of the mod): only what the mod calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /**
     * The game's value isn't 0.
     */
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {}
}
