// Stand-in for the game's tripwire block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TripWireBlock extends Block {
    public TripWireBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
    }
}
