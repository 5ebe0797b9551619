// Stand-in for the game's block entity (not part of the mod): a block's extra data in one CompoundTag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

/** The data (items, names, ...) saves and loads as a whole. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos worldPosition;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        // The state is not kept, unlike the game's block entity, which stores it.
        this.worldPosition = pos.immutable();
    }

    public BlockEntityType<?> getType() { return type; }

    /** The block entity's own values, for the host and tests to read or fill. */
    public CompoundTag data() { return data; }

    /** Takes every value of the saved tag except the id and position. */
    public void loadWithComponents(ValueInput in) {
        // Any other ValueInput is ignored and the old data stays; the game reads values through
        // loadAdditional.
        if (!(in instanceof TagValueInput t)) return;
        CompoundTag c = t.tag().copy();
        for (String k : new String[] {"id", "x", "y", "z"}) c.remove(k);
        data = c;
    }

    public CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        return data.copy();
    }

    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag c = data.copy();
        c.putString("id", type.id().toString());
        c.putInt("x", worldPosition.getX());
        c.putInt("y", worldPosition.getY());
        c.putInt("z", worldPosition.getZ());
        return c;
    }

    /** The game marks the chunk for saving here; the stand-in saves no chunks. */
    public void setChanged() {
    }
}
