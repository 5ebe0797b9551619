// Stand-in for the game's vault block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VaultBlock extends Block {
    public VaultBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
