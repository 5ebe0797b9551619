// Stand-in for the game's component patch (not part of the mod): the components set on one stack.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentPatch(Map<DataComponentType<?>, Object> values) {
    public DataComponentPatch {
        // Only set components can be held; the game's patch can also mark a component as removed.
        values = Map.copyOf(values);
    }
}
