// Stand-in for the game's rail block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BaseRailBlock extends Block {
    public BaseRailBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
    }
}
