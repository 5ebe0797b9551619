// Stand-in for the game's creaking heart block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CreakingHeartBlock extends Block {
    public CreakingHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
