// Stand-in for the game's player (not part of the mod): inventory, abilities, attributes, recorded messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Player does not override isPushedByFluid, so Entity's fixed true holds even while flying;
 * Minecraft's player is not pushed by fluid while flying.
 */
public class Player extends Entity {
    /** Stand-in: messages sent to this player's chat and action bar. */
    public final List<Component> chatLog = new ArrayList<>(), overlayLog = new ArrayList<>();
    /** Stand-in: op level (0 = none, 4 = owner), set by the host. */
    public int permissionLevel;
    public final ContainerMenu containerMenu = new ContainerMenu();
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();

    public Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
    }

    public static class ContainerMenu {
        /**
         * Empty here; Minecraft's menu sends changed slots to the client.
         */
        public void broadcastChanges() {
        }
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public float getEyeHeight() {
        return isShiftKeyDown() ? 1.27f : 1.62f;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Mixin target: true keeps the player from walking off block edges (sneaking does). */
    protected boolean isStayingOnGroundSurface() {
        return isShiftKeyDown();
    }

    public Permissions.Set permissions() {
        return Permissions.ofLevel(permissionLevel);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelectedItem();
        return slot.inventoryIndex < 0 ? ItemStack.EMPTY : inventory.getItem(slot.inventoryIndex);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else if (slot.inventoryIndex >= 0) inventory.setItem(slot.inventoryIndex, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Any attribute gets an instance at its default value the first time it is asked for;
        // Minecraft returns null for attributes the entity does not have.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.value().defaultValue));
    }

    public double blockInteractionRange() {
        return getAttribute(Attributes.BLOCK_INTERACTION_RANGE).getValue();
    }

    public double entityInteractionRange() {
        return getAttribute(Attributes.ENTITY_INTERACTION_RANGE).getValue();
    }

    public void sendSystemMessage(Component message) {
        chatLog.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? overlayLog : chatLog).add(message);
    }

    public void sendOverlayMessage(Component message) {
        overlayLog.add(message);
    }
}
