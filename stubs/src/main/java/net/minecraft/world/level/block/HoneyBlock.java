// Stand-in for the game's honey block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class HoneyBlock extends Block {
    public HoneyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
