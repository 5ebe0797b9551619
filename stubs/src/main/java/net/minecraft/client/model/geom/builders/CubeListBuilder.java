// Stand-in for the game's cube list builder (not part of the mod): only what the mod calls; the cubes are not baked.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /**
     * Texture offsets and boxes are ignored here, where the game's builder keeps them for the
     * baked cubes.
     */
    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        return this;
    }
}
