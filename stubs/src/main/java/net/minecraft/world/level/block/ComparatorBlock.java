// Stand-in for the game's comparator (not part of the mod): a diode the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ComparatorBlock extends DiodeBlock {
    public ComparatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
