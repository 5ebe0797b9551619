// Stand-in for the game's lightning rod (not part of the mod): POWERED gives full power.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LightningRodBlock extends SwitchBlock {
    public LightningRodBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
