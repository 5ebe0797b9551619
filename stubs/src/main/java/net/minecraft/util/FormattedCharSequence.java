// Stand-in for the game's FormattedCharSequence (not part of the mod): one line of text, ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {

    /** The plain text of the line. */
    String getString();

    /**
     * The game's forward also takes a Style.
     */
    static FormattedCharSequence forward(String text) {
        return new FormattedCharSequence() {
            public String getString() { return text; }
            @Override public String toString() { return text; }
        };
    }
}
