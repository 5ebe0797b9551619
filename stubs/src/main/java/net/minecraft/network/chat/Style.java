// Stand-in for the game's text Style (not part of the mod): colour, bold and italic.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(Integer color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Style withColor(ChatFormatting f) { return f == null ? withColor((Integer) null) : withColor(f.getColor()); }

    public Style withColor(Integer rgb) { return new Style(rgb, bold, italic); }

    public Style withBold(Boolean b) { return new Style(color, b, italic); }

    public Style withItalic(Boolean b) { return new Style(color, bold, b); }

    public Style applyFormat(ChatFormatting f) {
        // Every non-colour format sets bold here, even italic or reset; the game's style sets the
        // matching flag, and reset clears them all.
        return f.isColor() ? withColor(f) : withBold(true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
            && Objects.equals(italic, s.italic);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic); }
}
