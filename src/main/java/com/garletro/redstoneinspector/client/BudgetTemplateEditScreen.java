/*
 * Edits a single budget template. The constructor seeds from an existing template or a fresh empty
 * one, and init builds a name field, a multi-line items box, a hard-limit toggle and Save/Cancel
 * buttons. Each edit of the items box re-runs recountPreview, which updates the parsed/dropped
 * tally drawn every frame at tallyY. Save parses the box with the same parseLine rule the tally
 * uses, sends an upsert keyed by the seed's id, and then returns to the parent screen.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.store.BudgetTemplate;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Single-template editor. Two fields (name + newline-separated items
 * box), a hard-limit toggle, and Save / Cancel. Items box accepts
 * both space and tab separators and silently drops lines that don't
 * parse as {@code <item-id> <count>}.
 */
public class BudgetTemplateEditScreen extends Screen {

    /**
     * Upper bound only; init clamps the panel to width minus 24 but never below 280, e.g. width
     * 300 gives min(360, 276) = 276, raised to 280.
     */
    private static final int PANEL_W = 360;

    /**
     * Supplies the id that save reuses, so saving an existing template replaces it rather than
     * adding a new one.
     */
    private final BudgetTemplate seed;
    private final Screen parent;
    private EditBox nameField;
    private MultiLineEditBox itemsArea;
    /**
     * Both counts are written only by recountPreview and read by extractRenderState.
     */
    private int parsedItemCount = 0;
    private int parsedDropCount = 0;
    /**
     * Held on the screen and flipped by the toggle; it reaches a template only when Save builds
     * one.
     */
    private boolean hardLimit;
    // Layout Y of the parsed / dropped tally, captured in init() so
    // extractRenderState doesn't have to recompute panel geometry.
    private int tallyY;

    public BudgetTemplateEditScreen(BudgetTemplate existing, Screen parent) {
        super(Component.translatable(existing == null
                ? "redstone_inspector.budget.edit.title_new"
                : "redstone_inspector.budget.edit.title_edit"));
        // A null template becomes a fresh one from newEmpty with a random id, so saving it upserts
        // a new entry.
        this.seed = existing != null ? existing : BudgetTemplatesScreen.newEmpty();
        this.parent = parent;
        this.hardLimit = seed.hardLimit();
    }

    @Override
    protected void init() {
        int panelW = Math.max(280, Math.min(PANEL_W, this.width - 24));
        int rowX = (this.width / 2) - panelW / 2;
        int y = 36;

        nameField = new EditBox(this.font, rowX, y, panelW, 20,
                Component.translatable("redstone_inspector.budget.edit.name"));
        // Caps the name at 48 characters.
        nameField.setMaxLength(48);
        nameField.setValue(seed.name());
        addRenderableWidget(nameField);

        // Layout (top → bottom): name field, items area, tally row,
        // hard-limit toggle, Save / Cancel. Compute areaH first from
        // the bottom up so the items area shrinks rather than
        // overlapping the tally, toggle, or buttons on shorter
        // displays.
        int btnY = this.height - 28;
        int toggleY = btnY - 24;
        this.tallyY = toggleY - 14;
        int areaTop = 68;
        // Example: height 240 gives btnY 212, toggleY 188, tallyY 174 and areaH = max(80, 174 - 6
        // - 68) = 100. This works out to height minus 140, so below height 220 the 80-pixel floor
        // applies.
        int areaH = Math.max(80, tallyY - 6 - areaTop);
        itemsArea = MultiLineEditBox.builder()
                .setX(rowX)
                .setY(areaTop)
                .setPlaceholder(Component.translatable("redstone_inspector.budget.edit.items_placeholder"))
                .setTextColor(0xFFFFFFFF)
                .setShowBackground(true)
                .setShowDecorations(true)
                .build(this.font, panelW, areaH,
                        Component.translatable("redstone_inspector.budget.edit.items"));
        // Caps the items box at 8000 characters.
        itemsArea.setCharacterLimit(8000);
        itemsArea.setValue(serializeItems(seed.items()));
        // Installed after setValue, so the initial fill doesn't fire it; the explicit
        // recountPreview below covers that first count.
        itemsArea.setValueListener(s -> recountPreview());
        addRenderableWidget(itemsArea);
        recountPreview();

        // The one-slot array lets the click handler reach the button, which doesn't exist yet when
        // the lambda is created.
        Button[] hardLimitBtnRef = new Button[1];
        Button hardLimitBtn = Button.builder(hardLimitLabel(), b -> {
            hardLimit = !hardLimit;
            hardLimitBtnRef[0].setMessage(hardLimitLabel());
        }).bounds(rowX, toggleY, 200, 20).build();
        hardLimitBtnRef[0] = hardLimitBtn;
        addRenderableWidget(hardLimitBtn);

        addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.hub.confirm"),
                b -> save())
                .bounds(rowX, btnY, 80, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("gui.cancel"),
                b -> back())
                .bounds(rowX + panelW - 80, btnY, 80, 20).build());
    }

    private void save() {
        Map<Identifier, Integer> items = parseItems(itemsArea.getValue());
        // The name is trimmed. If every line drops, the item map is empty but is still saved.
        BudgetTemplate t = new BudgetTemplate(seed.id(), nameField.getValue().trim(), items, hardLimit);
        BudgetTemplatesScreen.sendUpsert(t);
        // Leaves right after sending and doesn't wait for any server reply.
        back();
    }

    private Component hardLimitLabel() {
        return Component.translatable(hardLimit
                ? "redstone_inspector.budget.edit.hard_limit_on"
                : "redstone_inspector.budget.edit.hard_limit_off");
    }

    private void back() {
        // With no parent, it opens a list screen with no region context.
        Minecraft.getInstance().setScreen(
                parent != null ? parent : new BudgetTemplatesScreen(null));
    }

    /** Recompute parsed / dropped line counts from the items box. */
    private void recountPreview() {
        // Splits on newlines only; trim then removes any leftover carriage return. Blank lines
        // count as neither parsed nor dropped.
        String[] lines = itemsArea.getValue().split("\n");
        int parsed = 0, dropped = 0;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            if (parseLine(line) != null) parsed++;
            else dropped++;
        }
        this.parsedItemCount = parsed;
        this.parsedDropCount = dropped;
    }

    private static String serializeItems(Map<Identifier, Integer> items) {
        StringBuilder sb = new StringBuilder();
        for (var e : items.entrySet()) {
            sb.append(e.getKey()).append(' ').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    private static Map<Identifier, Integer> parseItems(String body) {
        Map<Identifier, Integer> out = new LinkedHashMap<>();
        for (String raw : body.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            var parsed = parseLine(line);
            // For a repeated id, the later count overwrites the earlier one but keeps the first
            // line's position. The tally still counts both lines as parsed.
            if (parsed != null) out.put(parsed.getKey(), parsed.getValue());
        }
        return out;
    }

    /**
     * Parse one {@code "<item-id> <count>"} line. Returns null for any
     * non-conforming line (no exception — the caller silently drops
     * malformed lines and counts them for the UI feedback).
     */
    private static Map.Entry<Identifier, Integer> parseLine(String line) {
        // Tokens after the second are ignored, e.g. "stone 4 extra" yields minecraft:stone with
        // count 4.
        String[] parts = line.split("\\s+");
        if (parts.length < 2) return null;
        String idStr = parts[0];
        // A bare id gets the minecraft namespace, e.g. "redstone 12" becomes minecraft:redstone.
        if (!idStr.contains(":")) idStr = "minecraft:" + idStr;
        Identifier id;
        try {
            id = Identifier.parse(idStr);
        } catch (RuntimeException notIdentifier) {
            return null;
        }
        int count;
        try {
            count = Integer.parseInt(parts[1]);
        } catch (NumberFormatException notNumber) {
            return null;
        }
        // Zero and negative counts are rejected. Values beyond int range already fail parseInt
        // above.
        if (count <= 0) return null;
        return Map.entry(id, count);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        // Dims the whole screen before widgets are drawn over it.
        g.fill(0, 0, this.width, this.height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, dt);
        g.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
        // Feedback summary line, above the hard-limit toggle.
        Component hint = parsedDropCount == 0
                ? Component.translatable("redstone_inspector.budget.edit.parsed_ok", parsedItemCount)
                : Component.translatable("redstone_inspector.budget.edit.parsed_dropped", parsedItemCount, parsedDropCount);
        // Grey while nothing is dropped, and a reddish tone once any line is dropped.
        g.centeredText(this.font, hint, this.width / 2, tallyY,
                parsedDropCount == 0 ? 0xFFAAAAAA : 0xFFE36F7E);
    }
}
