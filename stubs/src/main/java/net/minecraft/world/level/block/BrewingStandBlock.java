// Stand-in for the game's brewing stand block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BrewingStandBlock extends Block {
    public BrewingStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
