// Stand-in for the game's composter block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ComposterBlock extends Block {
    public ComposterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
