// Stand-in for the game's bell block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BellBlock extends Block {
    public BellBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
    }
}
