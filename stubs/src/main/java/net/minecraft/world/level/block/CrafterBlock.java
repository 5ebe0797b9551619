// Stand-in for the game's crafter block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CrafterBlock extends Block {
    public CrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
