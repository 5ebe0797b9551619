package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Editor for one macro. Composed of a name field, a vertical command list
 * (one row per command with reorder / enable / single-test / delete controls plus a shared
 * text field), a slot button, a rebind button, and Done/Cancel.
 *
 * <p>Each command row has six controls in order: {@code up}, {@code down}, enable toggle,
 * single test-execution ({@code ▶}), text field, and remove.
 */
public class MacroEditScreen extends Screen {
    private static final int FIELD_W = 320;
    private static final int CMD_ROW_H = 22;
    /** Width of small utility buttons on command rows: up / down / enable / run / remove. */
    private static final int CTRL_W = 16;

    /**
     * null means a new macro. It picks the title and decides between add and update on submit.
     */
    private final UUID existingId;
    private final String initialName;
    private final List<MacroStore.Command> initialCommands;
    private final int initialSlot;

    /** Widgets retained between layout passes so we can read their state in {@link #submit}. */
    private EditBox nameField;
    /**
     * Rebuilt on every layout, so index i always matches editingCommands index i.
     */
    private final List<EditBox> cmdFields = new ArrayList<>();
    /** Full editing model for the command list. {@link #cmdFields} mirrors it 1:1 for the visible rows. */
    private final List<MacroStore.Command> editingCommands = new ArrayList<>();
    /** Live value of the name box across layout rebuilds. */
    private String currentName;
    /** Selected slot. {@code -1} = unbound; {@code 0..9} = slots 1..10. */
    private int slot;
    private Button slotBtn;
    private Button rebindBtn;
    /** {@code 0..9} while a physical key capture is in progress; {@code -1} otherwise. */
    private int rebindingSlot = -1;

    /** Creates an editor for a new macro. */
    public static MacroEditScreen createNew() {
        // Start with one blank enabled row so the command list is never empty.
        return new MacroEditScreen(null, "",
            List.of(new MacroStore.Command("", true)), -1);
    }

    /** Entry point for editing an existing macro. */
    public static MacroEditScreen edit(MacroStore.Macro macro) {
        // An empty stored macro gets one blank row. Otherwise the commands are copied so edits
        // leave the stored list untouched.
        List<MacroStore.Command> initial = macro.commands().isEmpty()
            ? List.of(new MacroStore.Command("", true))
            : new ArrayList<>(macro.commands());
        return new MacroEditScreen(macro.id(), macro.name(), initial, macro.slot());
    }

    private MacroEditScreen(UUID existingId, String initialName, List<MacroStore.Command> initialCommands, int initialSlot) {
        super(Component.translatable(existingId == null ? "redstone_inspector.macro.title_new" : "redstone_inspector.macro.title_edit"));
        this.existingId = existingId;
        this.initialName = initialName;
        // Copied into a mutable list, since the input may be an immutable List.of.
        this.initialCommands = new ArrayList<>(initialCommands);
        this.initialSlot = initialSlot;
        this.slot = initialSlot;
        this.currentName = initialName;
        this.editingCommands.addAll(this.initialCommands);
    }

    @Override
    protected void init() {
        // Sync widget state back into the model before rebuilding, so a re-init keeps
        // whatever the user typed.
        captureFieldValues();
        layoutWidgets();
    }

    /** Pull current field values out of widgets into {@link #editingCommands} and the name box. */
    private void captureFieldValues() {
        if (nameField != null) {
            this.currentName = nameField.getValue();
        }
        // On the first init there are no widgets yet. The constructor has already seeded the
        // models.
        if (cmdFields.isEmpty()) return; // first init, models are seeded by the constructor.
        // Both bounds guard against a size mismatch between the widgets and the model.
        for (int i = 0; i < cmdFields.size() && i < editingCommands.size(); i++) {
            MacroStore.Command c = editingCommands.get(i);
            editingCommands.set(i, c.withText(cmdFields.get(i).getValue()));
        }
    }

    private void layoutWidgets() {
        // Every widget is rebuilt from the model. Callers must call captureFieldValues first or
        // typed text is lost.
        clearWidgets();
        cmdFields.clear();
        int cx = width / 2;
        // Width is clamped to 220..320. A screen 300 wide gives 276, a 1000-wide one gives 320,
        // and below 244 it stays 220.
        int fieldW = Math.max(220, Math.min(FIELD_W, width - 24));
        int rowX = cx - fieldW / 2;
        int y = 32;

        // Name row.
        nameField = new EditBox(font, rowX, y + 14, fieldW, 20, Component.translatable("redstone_inspector.macro.name_label"));
        nameField.setMaxLength(48);
        nameField.setValue(currentName == null ? initialName : currentName);
        nameField.setHint(Component.translatable("redstone_inspector.macro.name_hint"));
        addRenderableWidget(nameField);
        y += 52;

        // Command list: per row [up, down, enabled, run, text (shrinks), remove].
        int rmBtnW = 16;
        int ctrlGap = 2;
        // Four controls of 16+2 each give 72. With fieldW 320 the text box is 320-72-16-2 = 230
        // wide.
        int leftCtrlW = (CTRL_W + ctrlGap) * 4; // up, down, toggle, run
        int boxW = fieldW - leftCtrlW - rmBtnW - ctrlGap;
        for (int i = 0; i < editingCommands.size(); i++) {
            // A final copy of the index is captured by every button lambda in this row.
            final int idx = i;
            int x = rowX;

            Button upBtn = Button.builder(Component.literal("↑"), b -> {
                // Capture before swapping so typed text moves with its row.
                captureFieldValues();
                swap(idx, idx - 1);
                layoutWidgets();
            }).bounds(x, y, CTRL_W, 20).build();
            // The first row cannot move up and the last cannot move down. swap also ignores
            // out-of-range indices.
            upBtn.active = idx > 0;
            addRenderableWidget(upBtn);
            x += CTRL_W + ctrlGap;

            Button downBtn = Button.builder(Component.literal("↓"), b -> {
                captureFieldValues();
                swap(idx, idx + 1);
                layoutWidgets();
            }).bounds(x, y, CTRL_W, 20).build();
            downBtn.active = idx < editingCommands.size() - 1;
            addRenderableWidget(downBtn);
            x += CTRL_W + ctrlGap;

            MacroStore.Command rowCmd = editingCommands.get(idx);
            Component toggleLabel = Component.literal(rowCmd.enabled() ? "✓" : "×");
            Button toggleBtn = Button.builder(toggleLabel, b -> {
                captureFieldValues();
                MacroStore.Command cur = editingCommands.get(idx);
                editingCommands.set(idx, cur.withEnabled(!cur.enabled()));
                layoutWidgets();
            }).bounds(x, y, CTRL_W, 20).build();
            addRenderableWidget(toggleBtn);
            x += CTRL_W + ctrlGap;

            Button runBtn = Button.builder(Component.literal("▶"), b -> {
                captureFieldValues();
                runSingle(idx);
            }).bounds(x, y, CTRL_W, 20).build();
            addRenderableWidget(runBtn);
            x += CTRL_W + ctrlGap;

            EditBox box = new EditBox(font, x, y, boxW, 20, Component.translatable("redstone_inspector.macro.command_label"));
            box.setMaxLength(255);
            box.setValue(rowCmd.text());
            box.setHint(Component.translatable("redstone_inspector.macro.command_hint"));
            box.setEditable(true);
            // Disabled rows keep their text but show it dimmed.
            if (!rowCmd.enabled()) box.setTextColor(0xFF707070);
            addRenderableWidget(box);
            cmdFields.add(box);
            x += boxW + ctrlGap;

            Button rmBtn = Button.builder(Component.literal("x"), b -> {
                captureFieldValues();
                // Removing the only row clears it instead, so there is always at least one row.
                if (editingCommands.size() > 1) {
                    editingCommands.remove(idx);
                } else {
                    // Keep the list non-empty: clear the single row instead of removing it.
                    editingCommands.set(0, new MacroStore.Command("", true));
                }
                layoutWidgets();
            }).bounds(x, y, rmBtnW, 20).build();
            addRenderableWidget(rmBtn);

            y += CMD_ROW_H;
        }
        // Add-row button.
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.macro.add_cmd"), b -> {
            captureFieldValues();
            // Rows are capped at ClientSettings.macroMaxCommands. At the cap the click only
            // re-lays out.
            if (editingCommands.size() < ClientSettings.macroMaxCommands) {
                editingCommands.add(new MacroStore.Command("", true));
            }
            layoutWidgets();
        }).bounds(rowX, y, fieldW, 20).build());
        y += 28;

        // Slot button + rebind button row.
        int slotW = fieldW * 2 / 3;
        int rebindW = fieldW - slotW - 4;
        slotBtn = Button.builder(slotButtonLabel(), b -> {
            // For example, 9 becomes (11 % 11) - 1 = -1 and -1 becomes (1 % 11) - 1 = 0.
            slot = ((slot + 2) % 11) - 1; // step through -1 -> 0 -> 1 -> ... -> 9 -> -1.
            // Labels are updated in place without a relayout, so text being typed is untouched.
            slotBtn.setMessage(slotButtonLabel());
            if (rebindBtn != null) {
                rebindBtn.setMessage(rebindButtonLabel());
                // Rebinding is only possible while a slot 0..9 is selected.
                rebindBtn.active = slot >= 0 && slot < MacroKeybinds.SLOT_COUNT;
            }
        }).bounds(rowX, y, slotW, 20).build();
        addRenderableWidget(slotBtn);

        rebindBtn = Button.builder(rebindButtonLabel(), b -> {
            if (slot < 0 || slot >= MacroKeybinds.SLOT_COUNT) return;
            // From here the next key press or mouse click is captured as the binding.
            rebindingSlot = slot;
            rebindBtn.setMessage(Component.translatable("redstone_inspector.macro.rebind_prompt"));
        }).bounds(rowX + slotW + 4, y, rebindW, 20).build();
        rebindBtn.active = slot >= 0 && slot < MacroKeybinds.SLOT_COUNT;
        addRenderableWidget(rebindBtn);
        y += 28;

        // Done / Cancel.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> submit())
            .bounds(cx - 105, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> {
            // Cancel discards the draft and returns to the list without saving.
            if (minecraft != null) minecraft.setScreen(new MacrosScreen());
        }).bounds(cx + 5, y, 100, 20).build());

        setInitialFocus(nameField);
    }

    // ---- Per-row actions --------------------------------------------------

    /** Run a single command from inside the editor without persisting the draft. "/" is optional. */
    private void runSingle(int idx) {
        // Runs the current draft text of the row. Blank, null or whitespace-only commands send
        // nothing.
        if (idx < 0 || idx >= editingCommands.size()) return;
        if (minecraft == null || minecraft.getConnection() == null) return;
        String cmd = editingCommands.get(idx).text();
        if (cmd == null) return;
        cmd = cmd.trim();
        if (cmd.isEmpty()) return;
        // Only one leading slash is removed, because sendCommand takes the command without it.
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        minecraft.getConnection().sendCommand(cmd);
    }

    private void swap(int a, int b) {
        if (a < 0 || b < 0 || a >= editingCommands.size() || b >= editingCommands.size()) return;
        MacroStore.Command tmp = editingCommands.get(a);
        editingCommands.set(a, editingCommands.get(b));
        editingCommands.set(b, tmp);
    }

    // ---- Submit / cancel --------------------------------------------------

    private void submit() {
        captureFieldValues();
        // A blank or whitespace-only name is saved as "(unnamed)".
        String name = (currentName == null ? "" : currentName).trim();
        if (name.isEmpty()) name = "(unnamed)";
        List<MacroStore.Command> commands = new ArrayList<>();
        for (MacroStore.Command c : editingCommands) {
            if (c == null) continue;
            String t = c.text() == null ? "" : c.text().trim();
            // Disabled rows are kept, but blank rows are dropped, so a macro can be saved with no
            // commands.
            if (t.isEmpty()) continue; // drop blank rows on submit.
            commands.add(new MacroStore.Command(t, c.enabled()));
        }
        if (existingId == null) {
            MacroStore.add(name, commands, slot);
        } else {
            MacroStore.update(existingId, name, commands, slot);
        }
        if (minecraft != null) minecraft.setScreen(new MacrosScreen());
    }

    // ---- Slot / rebind buttons --------------------------------------------

    private Component slotButtonLabel() {
        if (slot < 0 || slot >= MacroKeybinds.SLOT_COUNT) return Component.translatable("redstone_inspector.macro.slot_none");
        return Component.translatable("redstone_inspector.macro.slot_n", slot + 1);
    }

    private Component rebindButtonLabel() {
        if (slot < 0 || slot >= MacroKeybinds.SLOT_COUNT) return Component.translatable("redstone_inspector.macro.rebind_disabled");
        KeyMapping km = MacroKeybinds.get(slot);
        if (km == null) return Component.translatable("redstone_inspector.macro.rebind_disabled");
        Component keyName = km.getTranslatedKeyMessage();
        return Component.translatable("redstone_inspector.macro.rebind_n", keyName);
    }

    // ---- Input ------------------------------------------------------------

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Rebind capture takes priority over any focused text field: Escape here means cancel
        // only the keybind prompt, not the whole edit session.
        if (rebindingSlot >= 0 && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            captureRebind(InputConstants.Type.KEYSYM, keyCode);
            return true;
        }
        // Escape during capture cancels only the prompt and leaves the screen open.
        if (rebindingSlot >= 0 && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            cancelRebind();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button, including left, is bound while capturing, and the click never reaches
        // the widgets.
        if (rebindingSlot >= 0) {
            captureRebind(InputConstants.Type.MOUSE, event.button());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void captureRebind(InputConstants.Type type, int code) {
        KeyMapping km = MacroKeybinds.get(rebindingSlot);
        if (km != null) {
            // After setKey, resetMapping rebuilds the key lookup so the new binding takes effect,
            // and options.save persists it.
            km.setKey(type.getOrCreate(code));
            KeyMapping.resetMapping();
            if (minecraft != null) minecraft.options.save();
        }
        // Cleared before the relayout so the rebind button shows its normal label again.
        rebindingSlot = -1;
        captureFieldValues();
        layoutWidgets();
    }

    private void cancelRebind() {
        rebindingSlot = -1;
        captureFieldValues();
        layoutWidgets();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The dim backdrop is drawn before the widgets so it sits behind them.
        g.fill(0, 0, width, height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        int cx = width / 2;
        g.centeredText(font, title, cx, 16, 0xFFFFFFFF);
        // Same width formula as layoutWidgets, so the labels line up with the fields.
        int fieldW = Math.max(220, Math.min(FIELD_W, width - 24));
        int rowX = cx - fieldW / 2;

        // Hint labels above each block.
        g.text(font, Component.translatable("redstone_inspector.macro.name_label"), rowX, 36, 0xFFCCCCCC, false);
        g.text(font, Component.translatable("redstone_inspector.macro.commands_label"), rowX, 70, 0xFFCCCCCC, false);
    }

    /**
     * The game keeps running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
