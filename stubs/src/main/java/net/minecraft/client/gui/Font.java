// Stand-in for the game's font (not part of the mod): fixed-width metrics, 6 px per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String s) {
        // Formatting codes count as two characters here, the section sign and its letter, where
        // the game's font gives them no width.
        return s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }

    public int width(Component c) {
        return width(c.getString());
    }

    public int width(FormattedCharSequence s) {
        return width(s.getString());
    }

    /** Word-wraps the text into lines of at most maxWidth pixels (a longer word is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int per = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > per) {
                    out.add(Component.literal(line.toString()).getVisualOrderText());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
                while (line.length() > per) {
                    out.add(Component.literal(line.substring(0, per)).getVisualOrderText());
                    line.delete(0, per);
                }
            }
            out.add(Component.literal(line.toString()).getVisualOrderText());
        }
        return out;
    }

    /** Text drawn in the world: recorded in the buffer source's text list. */
    public void drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        if (buffers instanceof MultiBufferSource.BufferSource bs) {
            bs.texts.add(text.getString());
            bs.textEnds.add(new Vector3f[] {pose.transformPosition(x, y, 0, new Vector3f()),
                pose.transformPosition(x + width(text), y, 0, new Vector3f())});
        }
    }

    public enum DisplayMode {
        NORMAL
    }
}
