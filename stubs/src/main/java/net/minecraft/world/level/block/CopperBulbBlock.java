// Stand-in for the game's copper bulb block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CopperBulbBlock extends Block {
    public CopperBulbBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
