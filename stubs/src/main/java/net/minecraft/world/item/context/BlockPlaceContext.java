// Stand-in for the game's block placement context (not part of the mod): only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Where a block item would put its block: into the clicked cell if replaceable, else next to it. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = getHitResult().getBlockPos();
        // Minecraft passes this context to canBeReplaced, which lets a slab join a slab; here the
        // state alone decides.
        this.replaceClicked = getLevel().getBlockState(clicked).canBeReplaced();
        this.placePos = replaceClicked ? clicked : clicked.relative(getHitResult().getDirection());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(placePos).canBeReplaced();
    }
}
