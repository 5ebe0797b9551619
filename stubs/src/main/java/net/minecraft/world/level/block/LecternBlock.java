// Stand-in for the game's lectern block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The game's lectern has FACING, POWERED and HAS_BOOK properties; this one has none.
 */
public class LecternBlock extends Block {
    public LecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
