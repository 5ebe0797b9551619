// Stand-in for the game's sculk shrieker block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SculkShriekerBlock extends Block {
    public SculkShriekerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
