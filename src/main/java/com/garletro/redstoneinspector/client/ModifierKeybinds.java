/*
 * Stores an optional Shift/Ctrl/Alt requirement for each key mapping name as a bit mask, keeps it
 * as a JSON object in the game's config folder, and filters key presses by it. set changes the
 * in-memory map and rewrites the file at once, while load replaces the map from the file. consume
 * drains a mapping's queued clicks and reports a press only if the required modifiers are held
 * when it is called. currentModifierMask and describeMask let callers capture a held combination
 * and show it as text.
 */
package com.garletro.redstoneinspector.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.garletro.redstoneinspector.RedstoneInspectorMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class ModifierKeybinds {
    /**
     * Flags combine with OR: Ctrl plus Shift is 0b0011, which is 3, and that integer is also what
     * the JSON file holds for the mapping.
     */
    public static final int MOD_SHIFT = 0b0001;
    public static final int MOD_CTRL  = 0b0010;
    public static final int MOD_ALT   = 0b0100;

    private static final String FILE_NAME = "redstone_inspector_modifier_keybinds.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Keyed by KeyMapping name. A missing key means mask 0, so no modifier is required; set never
     * stores 0, but load stores whatever integer the file holds.
     */
    private static final Map<String, Integer> MASKS = new ConcurrentHashMap<>();

    private ModifierKeybinds() {
    }

    public static int get(String mappingName) {
        Integer v = MASKS.get(mappingName);
        return v == null ? 0 : v;
    }

    public static void set(String mappingName, int mask) {
        // Removing instead of storing 0 keeps unused entries out of the file, and get still
        // returns 0 for the name.
        if (mask == 0) {
            MASKS.remove(mappingName);
        } else {
            MASKS.put(mappingName, mask);
        }
        // Every change rewrites the whole file synchronously on the calling thread.
        save();
    }

    /**
     * Either the left or the right key satisfies a required modifier, and extra held modifiers do
     * not fail the check. For example, mask 0b0110 passes with Ctrl, Alt and Shift all down. Bits
     * outside the three flags are ignored.
     */
    public static boolean modifiersHeld(int mask) {
        if (mask == 0) {
            return true;
        }

        Window win = Minecraft.getInstance().getWindow();

        if ((mask & MOD_SHIFT) != 0) {
            if (!InputConstants.isKeyDown(win, InputConstants.KEY_LSHIFT)
                    && !InputConstants.isKeyDown(win, InputConstants.KEY_RSHIFT)) {
                return false;
            }
        }
        if ((mask & MOD_CTRL) != 0) {
            if (!InputConstants.isKeyDown(win, InputConstants.KEY_LCONTROL)
                    && !InputConstants.isKeyDown(win, InputConstants.KEY_RCONTROL)) {
                return false;
            }
        }
        if ((mask & MOD_ALT) != 0) {
            if (!InputConstants.isKeyDown(win, InputConstants.KEY_LALT)
                    && !InputConstants.isKeyDown(win, InputConstants.KEY_RALT)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no mask it returns consumeClick directly, so a caller looping on it sees one true for
     * each queued click. With a mask, all queued clicks are drained in one call and collapse to a
     * single true. They are discarded if the modifiers are not held at the moment of this call,
     * because the check reads the current key state, not the state when the click happened.
     */
    public static boolean consume(KeyMapping km) {
        int mask = get(km.getName());
        if (mask == 0) {
            return km.consumeClick();
        }

        boolean any = false;

        while (km.consumeClick()) {
            any = true;
        }

        return any && modifiersHeld(mask);
    }

    /**
     * Either side's key sets the flag, and the result is in the form set expects.
     */
    public static int currentModifierMask() {
        Window win = Minecraft.getInstance().getWindow();
        int mask = 0;
        if (InputConstants.isKeyDown(win, InputConstants.KEY_LSHIFT)
                || InputConstants.isKeyDown(win, InputConstants.KEY_RSHIFT)) {
            mask |= MOD_SHIFT;
        }
        if (InputConstants.isKeyDown(win, InputConstants.KEY_LCONTROL)
                || InputConstants.isKeyDown(win, InputConstants.KEY_RCONTROL)) {
            mask |= MOD_CTRL;
        }
        if (InputConstants.isKeyDown(win, InputConstants.KEY_LALT)
                || InputConstants.isKeyDown(win, InputConstants.KEY_RALT)) {
            mask |= MOD_ALT;
        }
        return mask;
    }

    /**
     * Order is fixed as Ctrl, Alt, Shift, with a trailing plus so a key name can follow; 0b0011
     * gives "Ctrl+Shift+".
     */
    public static String describeMask(int mask) {
        if (mask == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if ((mask & MOD_CTRL) != 0) {
            sb.append("Ctrl+");
        }
        if ((mask & MOD_ALT) != 0) {
            sb.append("Alt+");
        }
        if ((mask & MOD_SHIFT) != 0) {
            sb.append("Shift+");
        }
        return sb.toString();
    }

    private static Path filePath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve(FILE_NAME);
    }

    /**
     * A missing file leaves the current map as it is. The map is cleared only after the text
     * parses as a JSON object. If a value is not a number, getAsInt throws mid-loop, the entries
     * read so far stay, and the error is logged.
     */
    public static void load() {
        Path p = filePath();
        if (!Files.exists(p)) {
            return;
        }

        try {
            String raw = Files.readString(p, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
            MASKS.clear();

            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                MASKS.put(e.getKey(), e.getValue().getAsInt());
            }
        } catch (IOException | RuntimeException e) {
            RedstoneInspectorMod.LOGGER.warn("[modifier_keybinds] load failed: {}", e.toString());
        }
    }

    public static void save() {
        JsonObject root = new JsonObject();

        Map<String, Integer> snapshot = new HashMap<>(MASKS);
        for (Map.Entry<String, Integer> e : snapshot.entrySet()) {
            root.addProperty(e.getKey(), e.getValue());
        }

        try {
            Path p = filePath();
            // Creates the config folder if needed; writeString replaces any existing file.
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            RedstoneInspectorMod.LOGGER.warn("[modifier_keybinds] save failed: {}", e.toString());
        }
    }
}
