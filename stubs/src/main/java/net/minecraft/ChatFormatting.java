// Stand-in for the game's ChatFormatting (not part of the mod): the text colours and formats the mod uses.
package net.minecraft;

/**
 * Only these values exist here; the game's enum also has the other colours and formats such as
 * ITALIC and RESET.
 */
public enum ChatFormatting {
    DARK_GRAY('8', 0x555555),
    GRAY('7', 0xAAAAAA),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    GOLD('6', 0xFFAA00),
    WHITE('f', 0xFFFFFF),
    BOLD('l', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** RGB colour, or null for a format like BOLD. */
    public Integer getColor() { return color; }

    public boolean isColor() { return color != null; }

    @Override public String toString() { return "\u00a7" + code; }
}
