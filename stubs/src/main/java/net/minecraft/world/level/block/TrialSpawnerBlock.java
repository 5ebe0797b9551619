// Stand-in for the game's trial spawner block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TrialSpawnerBlock extends Block {
    public TrialSpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
