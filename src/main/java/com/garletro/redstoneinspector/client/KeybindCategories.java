package com.garletro.redstoneinspector.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * Mod keybind category. {@link KeyMapping.Category#register(Identifier)} groups
 * the mod's keybinds under a custom heading on the Controls screen.
 */
public final class KeybindCategories {
    /**
     * GENERAL is registered once, when this class first loads.
     */
    private KeybindCategories() {}

    /** Category for keybinds — every mod keybind registers under this. */
    public static final KeyMapping.Category GENERAL = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("redstone_inspector", "general"));
}
