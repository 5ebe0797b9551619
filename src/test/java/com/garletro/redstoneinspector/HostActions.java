/*
 * Holds the shared player-level actions for the job tests. It finds and rebinds the mod's key
 * mappings and reads the newest action-bar or chat line from the client player's logs. It finds
 * screen widgets by label, or by the rendered y of a row's label text, and clicks them. It resets
 * a store's static state by reflection and sends regions through the same payload the client uses.
 * The widget and row helpers read the Host's open screen and its last frame, so a screen must be
 * open first.
 */
package com.garletro.redstoneinspector;

import com.garletro.redstoneinspector.network.RegionLabelEditRequestPayload;
import com.garletro.redstoneinspector.store.RegionData;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import standin.Host;

/** What the job tests do and read on the host as a player, shared by them. */
final class HostActions {
    private HostActions() {
    }

    /** The mod's key mapping {@code key.redstone_inspector.<name>}. */
    static KeyMapping key(String name) {
        // Throws NoSuchElementException if no mapping has that name.
        return KeyMapping.ALL.stream().filter(k -> k.getName().equals("key.redstone_inspector." + name)).findFirst().orElseThrow();
    }

    /** Binds a mod key, as a player does in Controls; {@code GLFW_KEY_UNKNOWN} unbinds it again. */
    static void bind(String name, int glfwKey) {
        key(name).setKey(InputConstants.Type.KEYSYM.getOrCreate(glfwKey));
        // Rebuilding the key lookup makes later presses of glfwKey reach this mapping; setKey
        // alone leaves the lookup as it was.
        KeyMapping.resetMapping();
    }

    /** The last action-bar message. */
    static String overlay(Host h) {
        // Takes the newest entry; an empty log makes the index -1 and throws.
        return h.mc.player.overlayLog.get(h.mc.player.overlayLog.size() - 1).getString();
    }

    /** The last chat message. */
    static String chat(Host h) {
        return h.mc.player.chatLog.get(h.mc.player.chatLog.size() - 1).getString();
    }

    static List<String> strings(List<Component> log) {
        return log.stream().map(Component::getString).toList();
    }

    /** The open screen's widgets labelled {@code label}. */
    static List<AbstractWidget> widgets(Host h, String label) {
        // Matches the whole label text exactly, so for example "Go" does not match "Go back".
        return h.mc.screen.children().stream().filter(w -> w.getMessage().getString().equals(label)).toList();
    }

    static AbstractWidget widget(Host h, String label) {
        return h.mc.screen.children().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst()
            .orElseThrow(() -> new AssertionError("no '" + label + "' on " + h.mc.screen));
    }

    /** Clicks 2 px inside the widget's top-left corner. */
    static void click(Host h, AbstractWidget w) {
        // Clicking 2 px in keeps the point inside even small widgets and clear of their edge.
        h.click(w.getX() + 2, w.getY() + 2, 0);
    }

    static void click(Host h, String label) {
        click(h, widget(h, label));
    }

    static void clickCentre(Host h, AbstractWidget w) {
        // Centre click is used where the corner would sit on a border or a neighbouring control.
        h.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    /** The widgets, left to right, of the row the screen labels {@code label}; scrolls down until all of it shows. */
    static List<AbstractWidget> row(Host h, String label) {
        // Tries at most 80 times: render, find the label, take the rows if they are fully shown,
        // otherwise scroll once and try again.
        for (int i = 0; i < 80; i++) {
            h.render();
            int y = Integer.MIN_VALUE;
            for (String op : h.frame.ops) {
                // A split limit of 5 keeps a label with spaces in one piece as the fifth field,
                // and the y is the third field. If the label appears more than once, the last
                // occurrence wins.
                String[] p = op.split(" ", 5);
                if (p[0].equals("text") && p.length == 5 && p[4].equals(label)) y = Integer.parseInt(p[2]);
            }
            int ty = y;
            // The label must sit between 48 px from the top and 32 px above the bottom, including
            // its 16 px height. Widgets of the row are those whose top is 4 to 7 px above the
            // text. For example, text at y 100 takes widgets with y from 93 to 96.
            if (ty >= 48 && ty + 16 <= h.mc.screen.height - 32) {
                return h.mc.screen.children().stream().filter(w -> w.getY() > ty - 8 && w.getY() <= ty - 4)
                    .sorted(Comparator.comparingInt(AbstractWidget::getX)).toList();
            }
            // A negative amount scrolls the list down by one step.
            h.scroll(-1);
        }
        // The label was never fully shown within 80 scroll steps.
        throw new AssertionError("no row " + label);
    }

    /** What a new game starts with: the store's list empty and its file not yet read. */
    static void freshStore(Class<?> store, String list) throws ReflectiveOperationException {
        // Both fields must be static on the store class. Setting loaded to false makes the store
        // read its file again on next use, and the named collection is emptied first.
        Field loaded = store.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        Field entries = store.getDeclaredField(list);
        entries.setAccessible(true);
        ((Collection<?>) entries.get(null)).clear();
    }

    /** A second dimension on the running server. */
    static ServerLevel nether(Host h) {
        // Creates and adds a nether level on the running server, so a player can be teleported
        // into it.
        return h.server.createLevel(ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether")));
    }

    static void wearGoggles(Host h) {
        h.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM));
        // The tick lets the game notice the new helmet before the caller checks its effects.
        h.tick();
    }

    /** Sends a new region as the region editor's Save does, not yet delivered; returns its id. */
    static UUID sendRegion(String name, AABB box) {
        UUID id = UUID.randomUUID();
        // The payload is queued on the client side and reaches the server only at the next flush.
        ClientPlayNetworking.send(new RegionLabelEditRequestPayload(new RegionData(id, box, name, 0xFF40C040, "Player", 1L)));
        return id;
    }

    /** {@link #sendRegion}, delivered to the server. */
    static UUID region(Host h, String name, AABB box) {
        UUID id = sendRegion(name, box);
        // The flush delivers the queued payload, so the region exists on the server when this
        // returns.
        h.flush();
        return id;
    }
}
