// Stand-in for the game's decorated pot block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The game's decorated pot has FACING, CRACKED and WATERLOGGED properties; this one has none.
 */
public class DecoratedPotBlock extends Block {
    public DecoratedPotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
