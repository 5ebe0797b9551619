package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Two independent client toggles for global ghost rendering:
 *
 * <ul>
 *   <li>{@code key.redstone_inspector.global_ghost} — master on/off (default key I).</li>
 *   <li>{@code key.redstone_inspector.global_ghost_regions} — keep regions or peel them off
 *       (default key O).</li>
 * </ul>
 *
 * <p>Both toggles announce their new state as an overlay message.
 */
public final class GlobalGhostHotkey {

    private GlobalGhostHotkey() {}

    /**
     * Both mappings stay null until register() runs; onTick returns early until then.
     */
    private static KeyMapping toggleKey;
    private static KeyMapping regionsKey;

    public static void register() {
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.global_ghost",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_I,
                KeybindCategories.GENERAL
        ));
        regionsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.global_ghost_regions",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_O,
                KeybindCategories.GENERAL
        ));
        // Presses are read once per client tick, after the tick's own processing.
        ClientTickEvents.END_CLIENT_TICK.register(GlobalGhostHotkey::onTick);
        // Hub registration, keyed by the mapping names above.
        HubToggleRegistry.register(
                "key.redstone_inspector.global_ghost",
                new HubToggleRegistry.Spec(
                        () -> GlobalGhostClientState.enabled,
                        () -> true,  // one-bit client toggle — safe anywhere
                        () -> toggleEnabled(Minecraft.getInstance().player)));
        // The key must match the mapping name exactly, because the hub looks specs up by mapping
        // name.
        HubToggleRegistry.register(
                "key.redstone_inspector.global_ghost_regions",
                new HubToggleRegistry.Spec(
                        () -> GlobalGhostClientState.keepRegions,
                        () -> true,
                        () -> toggleKeepRegions(Minecraft.getInstance().player)));
    }

    /**
     * Every queued press is drained but produces at most one flip per tick, so three quick presses
     * give one toggle rather than three.
     */
    private static void onTick(Minecraft mc) {
        if (toggleKey == null || regionsKey == null) return;
        LocalPlayer player = mc.player;
        // With no player or level loaded, queued presses are left unconsumed.
        if (player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(toggleKey)) fired = true;
        if (fired) toggleEnabled(player);

        fired = false;
        while (ModifierKeybinds.consume(regionsKey)) fired = true;
        if (fired) toggleKeepRegions(player);
    }

    /** Flip the master global-ghost on/off state. Shared between the bound key and the HUD hub. */
    public static void toggleEnabled(LocalPlayer player) {
        // The state flips even when player is null, as a hub click with no player may be; only the
        // overlay message is skipped.
        GlobalGhostClientState.enabled = !GlobalGhostClientState.enabled;
        if (player != null) {
            player.sendOverlayMessage(Component.translatable(
                    GlobalGhostClientState.enabled
                            ? "redstone_inspector.global_ghost.on"
                            : "redstone_inspector.global_ghost.off"));
        }
    }

    /** Flip the keep-regions preference. Shared between the bound key and the HUD hub. */
    public static void toggleKeepRegions(LocalPlayer player) {
        GlobalGhostClientState.keepRegions = !GlobalGhostClientState.keepRegions;
        if (player != null) {
            player.sendOverlayMessage(Component.translatable(
                    GlobalGhostClientState.keepRegions
                            ? "redstone_inspector.global_ghost.regions_kept"
                            : "redstone_inspector.global_ghost.regions_peeled"));
        }
    }
}
