// Stand-in for the game's input constants (not part of the mod): keys, and the host's table of held keys.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_C = 67, KEY_L = 76, KEY_R = 82;
    public static final int KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344, KEY_RCONTROL = 345, KEY_RALT = 346;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    /** Stand-in: GLFW key codes the host holds down (KeyboardHandler.keyPress keeps it). */
    public static final Set<Integer> HELD = new HashSet<>();

    /**
     * The window argument is ignored in this stub and the answer comes only from HELD, whereas the
     * game asks GLFW for the key's state in that window.
     */
    public static boolean isKeyDown(Window window, int key) {
        return HELD.contains(key);
    }

    /** Stand-in: GLFW modifier bits (shift 1, ctrl 2, alt 4) of the held keys. */
    public static int heldModifiers() {
        return (HELD.contains(KEY_LSHIFT) || HELD.contains(KEY_RSHIFT) ? 1 : 0)
            | (HELD.contains(KEY_LCONTROL) || HELD.contains(KEY_RCONTROL) ? 2 : 0)
            | (HELD.contains(KEY_LALT) || HELD.contains(KEY_RALT) ? 4 : 0);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Names come from this fixed table here, not from the game's translated key names.
         */
        public Component getDisplayName() {
            String n = switch (value) {
                case -1 -> "Not Bound";
                case 32 -> "Space";
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 262 -> "Right Arrow";
                case 263 -> "Left Arrow";
                case 264 -> "Down Arrow";
                case 265 -> "Up Arrow";
                case KEY_LSHIFT -> "Left Shift";
                case KEY_LCONTROL -> "Left Control";
                case KEY_LALT -> "Left Alt";
                case KEY_RSHIFT -> "Right Shift";
                case KEY_RCONTROL -> "Right Control";
                case KEY_RALT -> "Right Alt";
                default -> value > 32 && value < 97 ? String.valueOf((char) value) : "Key " + value;
            };
            return Component.literal(type == Type.MOUSE ? "Button " + (value + 1) : n);
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
