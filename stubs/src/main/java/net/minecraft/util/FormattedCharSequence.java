// Stand-in for the game's FormattedCharSequence (not part of the mod): one line of styled text, ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {

    /** The plain text of the line. */
    String getString();

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            public String getString() { return text; }
            public Style getStyle() { return style; }
            @Override public String toString() { return text; }
        };
    }
}
