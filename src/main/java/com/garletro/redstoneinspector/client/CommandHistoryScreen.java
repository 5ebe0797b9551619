/*
 * Shows the command history from CommandHistoryStore as a searchable list of up to fourteen rows.
 * Each row has one button that resends the command to the server and one that opens chat
 * pre-filled with it. The only screen state is the search text and the scroll offset. Any change
 * to either, and any clear of the store, rebuilds every widget through layoutWidgets. That keeps
 * the row buttons aligned with the rows extractRenderState draws, because both walk the same
 * visibleEntries list.
 */
package com.garletro.redstoneinspector.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Persisted command history browser. Searchable list of the commands
 * the player has sent (the store persists to disk).
 *
 * Per-row actions:
 *   - ▶ "Run" — one-click re-send to the server
 *   - + "Edit & Run" — open ChatScreen pre-filled with /cmd for the
 *     player to tweak before sending
 *
 * Persistence and the skipping of sensitive commands live in
 * {@link CommandHistoryStore}.
 */
public class CommandHistoryScreen extends Screen {

    /**
     * Row i is drawn at LIST_TOP + i * ROW_H, so fourteen rows span y 56 to 280.
     */
    private static final int LIST_TOP = 56;
    private static final int ROW_H = 16;
    private static final int PANEL_W = 420;
    private static final int VISIBLE_ROWS = 14;

    private EditBox searchField;
    /**
     * Index into the filtered list of the first row shown.
     */
    private int scroll = 0;
    private String filter = "";

    public CommandHistoryScreen() {
        super(Component.translatable("redstone_inspector.cmdhist.title"));
    }

    @Override
    protected void init() {
        // The store loads its file only on the first call, and later calls return at once.
        CommandHistoryStore.ensureLoaded();
        layoutWidgets();
    }

    private void layoutWidgets() {
        // Every widget is removed, the search box included, so the typed filter must be restored
        // into the new box below.
        clearWidgets();
        int rowX = width / 2 - PANEL_W / 2;

        searchField = new EditBox(font, rowX, 28, PANEL_W - 90, 20,
            Component.translatable("redstone_inspector.cmdhist.search"));
        searchField.setHint(Component.translatable("redstone_inspector.cmdhist.search_hint"));
        searchField.setMaxLength(64);
        // This runs before setResponder, so the new box has no responder yet to react to the
        // restored text.
        searchField.setValue(filter);
        searchField.setResponder(s -> {
            filter = s;
            // The scroll resets because the old offset may lie past the end of a shorter filtered
            // list.
            scroll = 0;
            // Rebuild the row buttons so they match the filtered rows.
            layoutWidgets();
            // The rebuild replaced the search box, so focus moves to the new one and typing
            // continues there.
            setFocused(searchField);
        });
        addRenderableWidget(searchField);

        addRenderableWidget(Button.builder(
            Component.translatable("redstone_inspector.cmdhist.clear"),
            b -> {
                // clear empties the store and writes the empty list to disk at once.
                CommandHistoryStore.clear();
                layoutWidgets();
            })
            .bounds(rowX + PANEL_W - 86, 28, 86, 20).build());

        // Per-row buttons, only for the rows in the viewport.
        List<String> filtered = visibleEntries();
        // These bounds match the draw loop. For example, with 20 matches and scroll 10, entries 10
        // to 19 each get a pair of buttons.
        for (int i = 0; i < VISIBLE_ROWS && (i + scroll) < filtered.size(); i++) {
            String cmd = filtered.get(i + scroll);
            int rowY = LIST_TOP + i * ROW_H;
            // ▶ Run
            addRenderableWidget(Button.builder(Component.literal("\u25b6"),
                b -> dispatch(cmd))
                .bounds(rowX + PANEL_W - 30, rowY - 1, 26, 14).build());
            // + Edit & Run (opens chat)
            addRenderableWidget(Button.builder(Component.literal("+"),
                b -> {
                    Minecraft mc = Minecraft.getInstance();
                    // The store keeps commands without a leading slash, so one is added here.
                    if (mc != null) mc.setScreen(new ChatScreen("/" + cmd, true));
                })
                .bounds(rowX + PANEL_W - 58, rowY - 1, 26, 14).build());
        }

        // Scroll arrows
        if (filtered.size() > VISIBLE_ROWS) {
            addRenderableWidget(Button.builder(Component.literal("\u25b2"),
                b -> { scroll = Math.max(0, scroll - 1); layoutWidgets(); })
                .bounds(rowX + PANEL_W + 4, LIST_TOP, 14, 14).build());
            addRenderableWidget(Button.builder(Component.literal("\u25bc"),
                b -> {
                    // The highest start index still fills the view. With 20 matches, max is 6, so
                    // the last view shows entries 6 to 19.
                    int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
                    scroll = Math.min(max, scroll + 1);
                    layoutWidgets();
                })
                .bounds(rowX + PANEL_W + 4, LIST_TOP + (VISIBLE_ROWS - 1) * ROW_H, 14, 14).build());
        }

        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.close"),
            b -> onClose())
            .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    /** Filter view of the history list (newest-first), respecting the
     *  current search string. */
    private List<String> visibleEntries() {
        // newestFirst returns a reversed copy, so filtering never touches the store.
        List<String> all = CommandHistoryStore.newestFirst();
        if (filter == null || filter.isBlank()) return all;
        // Matching is case-insensitive by substring, with Locale.ROOT keeping it independent of
        // the system language. For example, "TP" matches "tp @s ~ ~10 ~".
        String needle = filter.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String s : all) {
            if (s.toLowerCase(Locale.ROOT).contains(needle)) out.add(s);
        }
        return out;
    }

    private void dispatch(String cmd) {
        Minecraft mc = Minecraft.getInstance();
        // With no connection, nothing is sent and the screen stays open.
        if (mc.getConnection() == null) return;
        // Strip leading '/' if present — sendCommand wants the body
        // only.
        String c = cmd.startsWith("/") ? cmd.substring(1) : cmd;
        mc.getConnection().sendCommand(c);
        // The screen closes only after a successful send.
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, delta);

        int titleW = font.width(title);
        // The 16-pixel icon ends 4 pixels before the centered title begins.
        int iconX = width / 2 - titleW / 2 - 20;
        Identifier icon = Identifier.fromNamespaceAndPath(
            "redstone_inspector",
            "textures/gui/hub/cmdhist_open.png");
        g.blit(RenderPipelines.GUI_TEXTURED, icon, iconX, 8, 0, 0, 16, 16, 16, 16);

        g.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);

        int rowX = width / 2 - PANEL_W / 2;
        List<String> filtered = visibleEntries();
        for (int i = 0; i < VISIBLE_ROWS && (i + scroll) < filtered.size(); i++) {
            String cmd = filtered.get(i + scroll);
            int rowY = LIST_TOP + i * ROW_H;
            // Row background
            g.fill(rowX, rowY - 1, rowX + PANEL_W - 62, rowY + ROW_H - 3, 0x40FFFFFF);
            // Command text
            g.text(font, Component.literal("/" + cmd),
                rowX + 4, rowY + 2, 0xFFFFFFFF, false);
        }
        // This message covers both an empty history and a search with no matches.
        if (filtered.isEmpty()) {
            g.centeredText(font, Component.translatable("redstone_inspector.cmdhist.empty"),
                width / 2, 76, 0xFFAAAAAA);
        }
    }

    /**
     * Returning false keeps a single-player game running while the list is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
