// Stand-in for Fabric API's vanilla HUD ids (not part of the mod): only what the mod names.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier HOTBAR = Identifier.fromNamespaceAndPath("minecraft", "hotbar");

    private VanillaHudElements() {}
}
