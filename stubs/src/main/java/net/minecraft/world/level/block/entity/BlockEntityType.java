// Stand-in for the game's block entity types (not part of the mod): an id per kind of block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<BlockEntity> CHEST = new BlockEntityType<>("chest");
    public static final BlockEntityType<BlockEntity> BARREL = new BlockEntityType<>("barrel");
    public static final BlockEntityType<BlockEntity> HOPPER = new BlockEntityType<>("hopper");
    public static final BlockEntityType<BlockEntity> DISPENSER = new BlockEntityType<>("dispenser");
    public static final BlockEntityType<BlockEntity> DROPPER = new BlockEntityType<>("dropper");
    public static final BlockEntityType<BlockEntity> FURNACE = new BlockEntityType<>("furnace");
    public static final BlockEntityType<BlockEntity> COMMAND_BLOCK = new BlockEntityType<>("command_block");

    private final Identifier id;

    /**
     * Holds only an id; the game's type also keeps a factory and its valid blocks.
     */
    private BlockEntityType(String path) {
        this.id = Identifier.fromNamespaceAndPath("minecraft", path);
    }

    public Identifier id() {
        return id;
    }
}
