// Stand-in for the game's beehive block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BeehiveBlock extends Block {
    public BeehiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
