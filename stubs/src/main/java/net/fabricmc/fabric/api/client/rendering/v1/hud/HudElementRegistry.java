// Stand-in for Fabric API's HUD registry (not part of the mod): an ordered list the host draws each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private record Entry(Identifier id, HudElement element) {}

    /** Draw order; vanilla ids hold a place (the stand-in draws nothing for them). */
    private static final List<Entry> ELEMENTS = new ArrayList<>();

    static {
        // Only the hotbar holds a place here; Fabric lists every vanilla HUD element, so attaching
        // after another vanilla id throws in this stub.
        ELEMENTS.add(new Entry(VanillaHudElements.HOTBAR, null));
    }

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(entry(id, element));
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        ELEMENTS.add(indexOf(after) + 1, entry(id, element));
    }

    /** Host: one HUD frame, every element in order. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Entry e : List.copyOf(ELEMENTS)) {
            if (e.element != null) e.element.extractRenderState(graphics, deltaTracker);
        }
    }

    /** The element ids in draw order. */
    public static List<Identifier> ids() {
        List<Identifier> ids = new ArrayList<>();
        for (Entry e : ELEMENTS) ids.add(e.id);
        return ids;
    }

    private static Entry entry(Identifier id, HudElement element) {
        if (ids().contains(id)) throw new IllegalArgumentException("HUD element already registered: " + id);
        return new Entry(id, element);
    }

    private static int indexOf(Identifier id) {
        int i = ids().indexOf(id);
        if (i < 0) throw new IllegalArgumentException("Unknown HUD element: " + id);
        return i;
    }
}
