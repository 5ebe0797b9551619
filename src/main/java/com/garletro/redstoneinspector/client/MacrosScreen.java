package com.garletro.redstoneinspector.client;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Macros subscreen.
 *
 * <p>Reads the persisted {@link MacroStore} and paints one row per
 * macro. Row actions: [Run] click primary action, [Step] opens
 * {@link MacroStepScreen}, [Edit] opens {@link MacroEditScreen},
 * [Delete] guarded by click-twice-to-confirm.</p>
 *
 * <p>Keeps no mirrored state; every layout pass reads
 * {@link MacroStore#all()} fresh.</p>
 */
public class MacrosScreen extends Screen {

    private static final int PANEL_W = 320;
    private static final int ROW_TOP = 32;
    private static final int ROW_H = 22;

    /** UUID of the macro pending Delete confirm. Null when no confirm is armed. */
    private UUID pendingDeleteMacroId = null;
    /**
     * Time the confirm was armed, in milliseconds.
     */
    private long pendingDeleteShownAt = 0L;

    public MacrosScreen() {
        super(Component.translatable("redstone_inspector.macros.title"));
    }

    @Override
    protected void init() {
        layoutWidgets();
    }

    private void layoutWidgets() {
        // clearWidgets() first so removed rows actually disappear and new
        // widgets don't stack on top of the old ones.
        clearWidgets();

        // Keeps a 24 px margin, never narrower than 160 or wider than 320. At width 200 the panel
        // is 176; at width 400 it is 320.
        int panelW = Math.min(PANEL_W, Math.max(160, width - 24));
        int rowX = width / 2 - panelW / 2;
        int y = ROW_TOP;

        List<MacroStore.Macro> macros = MacroStore.all();
        for (MacroStore.Macro m : macros) {
            final UUID id = m.id();
            final MacroStore.Macro macro = m;

            // Buttons are 20 px tall inside 22 px rows, leaving 1 px above and below.
            int btnY = y + 1;
            int btnH = 20;

            // Three right-side buttons in fixed slots so the LEFT click
            // area (a wide Run button) is never ambiguous. 40 px per
            // button + 4 px gap, the last one ending at the panel's edge.
            int runX = rowX + 4;
            int delBtnX = rowX + panelW - 40;
            int editBtnX = delBtnX - 44;
            int stepBtnX = editBtnX - 44;
            // With a 320 px panel, Delete sits at +280, Edit at +236 and Step at +192, and Run
            // starts at +4 and is 184 px wide.
            int runW = stepBtnX - runX - 4;

            Component runLabel;
            if (macro.hasSlot()) {
                // "Name  slot N [KeyName]" — key name pulled from the
                // slot's current binding so user rebinds show through.
                KeyMapping km = MacroKeybinds.get(macro.slot());
                // Falls back to "?" when the slot's key mapping isn't registered yet.
                Component keyName = km != null
                        ? km.getTranslatedKeyMessage()
                        : Component.literal("?");
                // The slot number shown is 1-based.
                runLabel = Component.literal(macro.name()).copy()
                        .append(Component.literal("  ").copy())
                        .append(Component.translatable("redstone_inspector.macro.slot_n",
                                macro.slot() + 1).copy().withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(" [")).append(keyName.copy().withStyle(ChatFormatting.YELLOW)).append(Component.literal("]"));
            } else {
                runLabel = Component.literal(macro.name());
            }
            addRenderableWidget(Button.builder(runLabel, b -> dispatchMacro(macro))
                    .bounds(runX, btnY, runW, btnH).build());

            // [Step] — opens MacroStepScreen for click-through dispatch.
            addRenderableWidget(Button.builder(
                    Component.translatable("redstone_inspector.macros.step"),
                    b -> {
                        if (minecraft != null) {
                            // The step screen uses the macro as captured at this layout.
                            minecraft.setScreen(new MacroStepScreen(macro));
                        }
                    }).bounds(stepBtnX, btnY, 40, btnH).build());

            // [Edit]
            addRenderableWidget(Button.builder(
                    Component.translatable("redstone_inspector.hub.edit"),
                    b -> {
                        if (minecraft != null) {
                            minecraft.setScreen(MacroEditScreen.edit(macro));
                        }
                    }).bounds(editBtnX, btnY, 40, btnH).build());

            // [Delete] with two-click confirm
            boolean isPendingDelete = id.equals(pendingDeleteMacroId)
                    && (System.currentTimeMillis() - pendingDeleteShownAt) < 3000L;
            Component delLabel = isPendingDelete
                    ? Component.translatable("redstone_inspector.hub.confirm").copy()
                        .withStyle(ChatFormatting.RED)
                    : Component.translatable("redstone_inspector.hub.delete");
            addRenderableWidget(Button.builder(delLabel, b -> {
                        // Re-checked at click time, so a Confirm label older than 3 seconds arms
                        // the confirm again instead of deleting.
                        boolean nowPending = id.equals(pendingDeleteMacroId)
                                && (System.currentTimeMillis() - pendingDeleteShownAt) < 3000L;
                        if (nowPending) {
                            MacroStore.delete(id);
                            pendingDeleteMacroId = null;
                        } else {
                            pendingDeleteMacroId = id;
                            pendingDeleteShownAt = System.currentTimeMillis();
                        }
                        // Rebuilt so the label flips or the deleted row disappears.
                        layoutWidgets();
                    }).bounds(delBtnX, btnY, 40, btnH).build());

            y += ROW_H;
        }

        // Add button at the bottom
        addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.hub.add_macro"),
                b -> {
                    if (minecraft != null) minecraft.setScreen(MacroEditScreen.createNew());
                }).bounds(width / 2 - 80, y + 6, 160, 20).build());

        // The Close button sits 30 px below the Add button's row.
        y += 30;

        addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.hub.close"),
                b -> onClose()).bounds(width / 2 - 50, y, 100, 20).build());
    }

    private void dispatchMacro(MacroStore.Macro m) {
        Minecraft mc = Minecraft.getInstance();
        // Returns without closing when not in a world.
        if (mc.player == null || mc.getConnection() == null) return;
        for (MacroStore.Command c : m.commands()) {
            if (c == null || !c.enabled()) continue;
            if (c.text() == null) continue;
            String cmd = c.text().trim();
            if (cmd.isEmpty()) continue;
            // One leading slash is stripped, since sendCommand takes the bare command.
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            mc.getConnection().sendCommand(cmd);
        }
        // Close after dispatch so the player sees the game again.
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0x90000000);

        // Widgets draw over the backdrop, then the title and icon draw over them.
        super.extractRenderState(g, mouseX, mouseY, delta);

        int titleW = font.width(title);
        // The icon sits 20 px left of the title text, and being 16 px wide it leaves a 4 px gap.
        int iconX = width / 2 - titleW / 2 - 20;
        Identifier icon = Identifier.fromNamespaceAndPath(
                "redstone_inspector", "textures/gui/hub/macros_open.png");
        g.blit(RenderPipelines.GUI_TEXTURED, icon, iconX, 2, 0f, 0f, 16, 16, 16, 16);
        g.centeredText(font, title, width / 2, 6, 0xFFFFFFFF);
        g.centeredText(font,
                Component.translatable("redstone_inspector.hub.brand"),
                width / 2, 18, 0xFFC8A050);
    }
}
