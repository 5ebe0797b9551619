// Stand-in for the game's baked quad (not part of the mod): only what the mod calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;
import org.joml.Vector3fc;

/** Four corners in block space (0..1), their packed UVs and the face direction (may be null). */
public final class BakedQuad {
    private final Vector3fc[] positions;
    private final long[] uvs;
    private final Direction direction;

    public BakedQuad(Vector3fc[] positions, long[] uvs, Direction direction) {
        this.positions = positions;
        this.uvs = uvs;
        this.direction = direction;
    }

    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public long packedUV(int vertex) {
        return uvs[vertex];
    }

    public Direction direction() {
        return direction;
    }
}
