package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Keybind slots for macros. Each slot's {@code KeyMapping} starts unbound
 * and is registered in {@code KeybindCategories.GENERAL}, so users assign
 * keys from the Controls screen. Presses are drained through
 * {@link ModifierKeybinds} each client tick and dispatch whichever macro
 * is bound to the slot in {@link MacroStore}.
 */
public final class MacroKeybinds {

    /** Number of bindable macro slots. Slot indices run 0..{@code SLOT_COUNT-1}. */
    public static final int SLOT_COUNT = 10;

    private MacroKeybinds() {}

    private static final KeyMapping[] SLOTS = new KeyMapping[SLOT_COUNT];

    /** Translation key for each slot. */
    public static String mappingName(int slot) {
        // Labels are 1-based: slot 0 uses "macro_slot_1" and slot 9 uses "macro_slot_10".
        return "key.redstone_inspector.macro_slot_" + (slot + 1);
    }

    /** Returns the registered KeyMapping for a slot, or null if not yet registered / out of range. */
    public static KeyMapping get(int slot) {
        // Entries are also null until register() has run.
        if (slot < 0 || slot >= SLOT_COUNT) return null;
        return SLOTS[slot];
    }

    public static void register() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            // UNKNOWN leaves every slot unbound until the user picks a key in Controls.
            SLOTS[i] = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                    mappingName(i),
                    InputConstants.Type.KEYSYM,
                    InputConstants.UNKNOWN.getValue(),
                    KeybindCategories.GENERAL));
        }
        ClientTickEvents.END_CLIENT_TICK.register(MacroKeybinds::onTick);
    }

    private static void onTick(Minecraft mc) {
        // Dispatch needs both: it sends through the connection and shows an overlay to the player.
        if (mc.player == null || mc.level == null) return;
        // Don't steal keystrokes from an open GUI.
        if (mc.screen != null) return;

        for (int i = 0; i < SLOT_COUNT; i++) {
            KeyMapping km = SLOTS[i];
            if (km == null) continue;

            // Drain all queued presses; the slot dispatches at most once per tick.
            boolean fired = false;
            while (ModifierKeybinds.consume(km)) fired = true;

            if (fired) {
                dispatchSlot(i, mc.player);
            }
        }
    }

    private static void dispatchSlot(int slot, LocalPlayer player) {
        // The binding is looked up on every press, so reassigning or editing a macro takes effect
        // without re-registering keys.
        UUID macroId = MacroStore.macroBoundToSlot(slot);
        if (macroId == null) return;
        MacroStore.Macro m = MacroStore.byId(macroId);
        if (m == null) return;
        Minecraft mc = Minecraft.getInstance();
        // With no connection, nothing is sent and no overlay is shown.
        if (mc.getConnection() == null) return;
        boolean dispatchedAny = false;
        for (MacroStore.Command c : m.commands()) {
            if (c == null || !c.enabled()) continue;
            if (c.text() == null) continue;
            String cmd = c.text().trim();
            if (cmd.isEmpty()) continue;
            // sendCommand takes the command without its slash. Only one leading slash is removed,
            // so "//x" is sent as "/x".
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            mc.getConnection().sendCommand(cmd);
            dispatchedAny = true;
        }
        // Only show the "macro fired" overlay if something was actually sent.
        if (dispatchedAny) {
            player.sendOverlayMessage(Component.translatable(
                    "redstone_inspector.macro.dispatched", m.name()));
        }
    }
}
