// Stand-in for the game's chiseled bookshelf block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ChiseledBookShelfBlock extends Block {
    public ChiseledBookShelfBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
