package com.garletro.redstoneinspector.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Step-through dispatch screen for a single macro. Shows one
 * command at a time with a "Next" button that fires the current command
 * and advances to the next. Cancel stops mid-sequence. Once every
 * command has been sent, "Done" replaces "Next".
 */
public class MacroStepScreen extends Screen {

    /**
     * The panel has a fixed size. Buttons and text are placed from its top-left corner.
     */
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 140;

    private final MacroStore.Macro macro;
    /**
     * Snapshot of commands to dispatch. Disabled and blank commands are
     * filtered out up front so the position counter matches what is sent.
     */
    private final List<MacroStore.Command> live;
    /** Index of the next command to fire, 0-based. */
    private int index;

    private Button nextButton;

    public MacroStepScreen(MacroStore.Macro macro) {
        super(Component.translatable("redstone_inspector.macros.step_title", macro.name()));
        this.macro = macro;
        // This is a snapshot taken once, so later edits in the store don't change a step screen
        // that is already open. The filter also ensures every entry has non-null, non-blank text,
        // which runOne and the renderer rely on.
        this.live = new ArrayList<>();
        for (MacroStore.Command c : macro.commands()) {
            if (c == null || !c.enabled()) continue;
            if (c.text() == null) continue;
            String t = c.text().trim();
            if (t.isEmpty()) continue;
            this.live.add(c);
        }
        this.index = 0;
    }

    @Override
    protected void init() {
        layout();
    }

    private void layout() {
        clearWidgets();
        int x = (width - PANEL_W) / 2;
        int y = (height - PANEL_H) / 2;
        int btnY = y + PANEL_H - 28;

        // The button lambda captures done, so labels and actions only change when layout() runs
        // again.
        boolean done = index >= live.size();
        Component nextLabel = Component.translatable(done
                ? "redstone_inspector.macros.step_done_close"
                : "redstone_inspector.macros.step_next");
        nextButton = Button.builder(nextLabel, b -> {
            if (done) { onClose(); return; }
            runOne();
            // Re-layout so the Next→Done flip happens after the last fire.
            layout();
        }).bounds(x + 24, btnY, 140, 20).build();
        addRenderableWidget(nextButton);

        Component cancelLabel = Component.translatable(done
                ? "redstone_inspector.hub.close"
                : "redstone_inspector.macros.step_cancel");
        addRenderableWidget(Button.builder(cancelLabel, b -> onClose())
                .bounds(x + PANEL_W - 24 - 140, btnY, 140, 20).build());
    }

    private void runOne() {
        // Ignores a Next click that arrives after the last command.
        if (index >= live.size()) return;
        Minecraft mc = Minecraft.getInstance();
        // Without a connection or player nothing can be sent, so the screen closes instead of
        // advancing.
        if (mc.getConnection() == null || mc.player == null) {
            onClose();
            return;
        }
        String cmd = live.get(index).text().trim();
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        mc.getConnection().sendCommand(cmd);
        // Advances only after the send call, so index always equals the number of commands sent.
        index++;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Dim backdrop.
        g.fill(0, 0, width, height, 0x90000000);

        int x = (width - PANEL_W) / 2;
        int y = (height - PANEL_H) / 2;
        g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE0181818);
        g.fill(x, y, x + PANEL_W, y + 1, 0xFF6B6B6B);
        g.fill(x, y + PANEL_H - 1, x + PANEL_W, y + PANEL_H, 0xFF6B6B6B);
        g.fill(x, y, x + 1, y + PANEL_H, 0xFF6B6B6B);
        g.fill(x + PANEL_W - 1, y, x + PANEL_W, y + PANEL_H, 0xFF6B6B6B);

        g.centeredText(font, title, width / 2, y + 8, 0xFFFFD080);

        // A macro with no live commands opens straight to the Done state.
        boolean done = index >= live.size();
        if (done) {
            g.centeredText(font, Component.translatable("redstone_inspector.macros.step_done")
                            .copy().withStyle(ChatFormatting.GREEN),
                    width / 2, y + 36, 0xFF8FE39A);
            g.centeredText(font, Component.translatable(
                    "redstone_inspector.macros.step_count_done", live.size()),
                    width / 2, y + 56, 0xFFB0B0B0);
        } else {
            // Position counter "Command N of M"
            g.centeredText(font, Component.translatable(
                    "redstone_inspector.macros.step_pos", index + 1, live.size()),
                    width / 2, y + 28, 0xFFB0B0B0);
            // The command we're about to fire. Show it so the user can
            // see what's about to happen before committing.
            String cmd = live.get(index).text().trim();
            // Commands over 60 characters are cut to 57 plus an ellipsis, so a 70-character
            // command shows as 58 characters.
            String preview = cmd.length() > 60 ? cmd.substring(0, 57) + "…" : cmd;
            g.centeredText(font, Component.literal(preview),
                    width / 2, y + 50, 0xFFE8E8E8);

            // Upcoming line: what'll happen after this step, if not last.
            if (index + 1 < live.size()) {
                String nextCmd = live.get(index + 1).text().trim();
                String nextPreview = nextCmd.length() > 60 ? nextCmd.substring(0, 57) + "…" : nextCmd;
                g.centeredText(font, Component.translatable(
                        "redstone_inspector.macros.step_next_hint", nextPreview)
                        .copy().withStyle(ChatFormatting.DARK_GRAY),
                        width / 2, y + 78, 0xFF707070);
            }
        }

        // Drawn last so the buttons sit above the panel.
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    /**
     * Returning false keeps the game running while the user steps through.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
