// Stand-in for the game's NbtUtils (not part of the mod): block state to and from a tag.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    /** {Name: "ns:block", Properties: {name: "value", ...}} */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), valueName(p, v)));
            tag.put("Properties", props);
        }
        return tag;
    }

    /** The named block's default state with the listed properties set; unknown names and values are skipped. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // The blocks argument is ignored, and names resolve through the built-in block registry;
        // the game looks them up in the given getter.
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(tag.getStringOr("Name", "minecraft:air")));
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (String name : props.keySet()) {
            Property<?> p = block.getStateDefinition().getProperty(name);
            if (p != null) state = withValue(state, p, props.getStringOr(name, ""));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState s, Property<T> p, String text) {
        return p.getValue(text).map(v -> s.setValue(p, v)).orElse(s);
    }
}
