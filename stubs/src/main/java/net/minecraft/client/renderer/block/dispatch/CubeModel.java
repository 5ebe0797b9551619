// Stand-in helper (not part of the mod or the game): every block's model is a plain unit cube.
package net.minecraft.client.renderer.block.dispatch;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** One part, one quad per face; faces are culled by their own direction. */
public final class CubeModel implements BlockStateModel, BlockStateModelPart {
    private static final long[] UVS = {UVPair.pack(0, 0), UVPair.pack(0, 1), UVPair.pack(1, 1), UVPair.pack(1, 0)};
    public static final CubeModel INSTANCE = new CubeModel();
    private final Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);

    private CubeModel() {
        face(Direction.DOWN, "000100101001");
        face(Direction.UP, "010011111110");
        face(Direction.NORTH, "000010110100");
        face(Direction.SOUTH, "001101111011");
        face(Direction.WEST, "000001011010");
        face(Direction.EAST, "100110111101");
    }

    private void face(Direction d, String corners) {
        Vector3fc[] p = new Vector3fc[4];
        for (int i = 0; i < 4; i++) {
            p[i] = new Vector3f(corners.charAt(i * 3) - '0', corners.charAt(i * 3 + 1) - '0', corners.charAt(i * 3 + 2) - '0');
        }
        faces.put(d, List.of(new BakedQuad(p, UVS, d)));
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        parts.add(this);
    }

    @Override
    public List<BakedQuad> getQuads(Direction side) {
        return side == null ? List.of() : faces.get(side);
    }
}
