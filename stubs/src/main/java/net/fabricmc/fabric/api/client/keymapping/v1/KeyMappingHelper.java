// Stand-in for Fabric API's key mapping helper (not part of the mod): adds the mapping to the game's list.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // No duplicate check here, unlike Fabric, which throws.
        KeyMapping.ALL.add(mapping);
        return mapping;
    }
}
