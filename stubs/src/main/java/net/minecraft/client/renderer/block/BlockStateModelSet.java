// Stand-in for the game's block model set (not part of the mod): only what the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.CubeModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    /** No model files here: every non-air state is a plain cube; air has no model. */
    public BlockStateModel get(BlockState state) {
        return state.isAir() ? null : CubeModel.INSTANCE;
    }
}
