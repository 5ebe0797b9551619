// Stand-in for the game's section mesh region (not part of the mod): the mesh rebuild reads blocks here.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The view of the level a section rebuild reads its blocks through (a mixin target). */
public class RenderSectionRegion {
    private final Level level;

    public RenderSectionRegion(Level level) {
        this.level = level;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Reads the live level; the game reads a copied snapshot.
        return level.getBlockState(pos);
    }
}
