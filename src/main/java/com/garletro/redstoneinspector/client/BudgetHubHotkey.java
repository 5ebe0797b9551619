/*
 * Registers a key mapping with no default key and, at the end of each client tick, opens
 * BudgetTemplatesScreen with a null argument when a press was consumed.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Owns the keybind that opens the {@link BudgetTemplatesScreen} hub.
 * Default bind is unbound (KEY_UNKNOWN); rebindable in vanilla Controls
 * menu.
 */
public final class BudgetHubHotkey {
    private static KeyMapping keyMapping;

    private BudgetHubHotkey() {}

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.budget_templates_open",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL
        ));
        ClientTickEvents.END_CLIENT_TICK.register(BudgetHubHotkey::onTick);
    }

    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;
        // Presses are consumed before this check, so one made while any screen is open is
        // discarded instead of opening the hub afterwards.
        if (mc.screen != null) return;
        mc.setScreen(new BudgetTemplatesScreen(null));
    }
}
