// Stand-in for the game's block model part (not part of the mod): only what the mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    /** Quads culled by the given side; null = the unculled quads. */
    List<BakedQuad> getQuads(Direction side);
}
