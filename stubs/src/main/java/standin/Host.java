// Stand-in for the game's launcher, integrated server start and local connection (not part of the mod).
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One game in one JVM: the entrypoints run once (at the first start); each start opens a world
 * folder (also the game directory: config/ and data/ live in it) with a fresh server, client and player.
 */
public final class Host {
    static Host current;
    private static boolean initialized;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft mc;
    /** What the last frame drew: HUD elements, then the open screen. */
    public GuiGraphicsExtractor frame;
    private final Deque<Runnable> packets = new ArrayDeque<>();
    private double lastX = Double.NaN, lastY, lastZ;
    private int chatSeen, overlaySeen;
    private ItemStack[] sentSlots = new ItemStack[0];

    public static void main(String[] args) {
        Host h = start(Path.of(args.length > 0 ? args[0] : "run"));
        String ns = FabricLoader.getInstance().getAllMods().get(0).getMetadata().getId();
        print("Items", BuiltInRegistries.ITEM, ns);
        print("Blocks", BuiltInRegistries.BLOCK, ns);
        System.out.println("Payloads sent to " + h.player.getName().getString() + ":");
        for (CustomPacketPayload p : h.player.sentPayloads) System.out.println("  " + p);
        h.tick(20);
        System.out.println("Chat:");
        h.mc.player.chatLog.forEach(c -> System.out.println("  " + c.getString()));
        System.out.println("Action bar:");
        h.mc.player.overlayLog.forEach(c -> System.out.println("  " + c.getString()));
        System.out.println("HUD text:");
        h.frame.texts.forEach(t -> System.out.println("  " + t));
        h.stop();
        System.out.println("Stopped; world saved in " + h.server.getWorldPath().toAbsolutePath());
    }

    private static void print(String title, Registry<?> registry, String ns) {
        System.out.println(title + ":");
        registry.keySet().stream().filter(id -> id.getNamespace().equals(ns)).map(Object::toString).sorted()
                .forEach(id -> System.out.println("  " + id));
    }

    /** Starts the game (entrypoints once per JVM), the integrated server with an overworld, and the local player. */
    public static Host start(Path worldDir) {
        if (current != null) current.stop();
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean first = !initialized;
        initialized = true;
        if (first) {
            Bootstrap.bootStrap();
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        }
        Minecraft mc = new Minecraft(worldDir.toFile(), () -> {
            if (first) FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        });
        return new Host(worldDir, mc);
    }

    private Host(Path worldDir, Minecraft mc) {
        current = this;
        this.mc = mc;
        server = new MinecraftServer(worldDir);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLevel overworld = server.createLevel(Level.OVERWORLD);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        mc.setLevel(clientLevel);
        overworld.clientMirror = (pos, state) -> clientLevel.setBlock(pos, state, Block.UPDATE_ALL);
        mc.player = new LocalPlayer(mc, clientLevel, profile);
        clientLevel.addFreshEntity(mc.player);
        mc.attackHook = hit -> {
            if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) attack(b.getBlockPos(), b.getDirection(), false);
        };
        mc.useHook = hit -> {
            if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) use(b);
            else useItem();
        };
        // Commands and chat are never encoded and run as queued closures on the server player.
        // Chat comes back only to this player, as a system message, while the game broadcasts a
        // signed player chat message.
        ClientPacketListener.commandSink = cmd -> packets.add(() -> player().connection.handleChatCommand(cmd));
        ClientPacketListener.chatSink = msg -> packets.add(() -> player().sendSystemMessage(Component.literal("<Player> " + msg)));

        player = new ServerPlayer(server, overworld, profile);
        player.permissionLevel = 4;
        player.getAbilities().instabuild = player.getAbilities().mayfly = true;
        join();
    }

    private void join() {
        server.placeNewPlayer(player);
        syncPlayers();
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, p -> ServerPlayNetworking.send(player, p), server);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.getConnection(), ClientPlayNetworking::send, mc);
        flush();
        render();
    }

    private void leave() {
        flush();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.removePlayer(player);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
    }

    /** The player leaves the running server and joins it again; the server keeps their data, inventory included. */
    public void rejoin() {
        leave();
        join();
    }

    private ServerPlayer player() {
        return player;
    }

    /** Queues a server payload for the local client when it goes to the host's player. */
    public static void sendToClient(ServerPlayer to, CustomPacketPayload payload) {
        Host h = current;
        // Payloads are handed over as objects and never encoded, so a broken codec is not caught
        // here. Payloads for any other player are dropped.
        if (h != null && h.player == to) h.packets.add(() -> ClientPlayNetworking.receive(h.mc, payload));
    }

    /** Queues a client payload for the host's server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Host h = current;
        if (h == null) throw new IllegalStateException("Cannot send packets when not in game");
        h.packets.add(() -> ServerPlayNetworking.receive(h.server, h.player, payload));
    }

    /** Delivers queued packets, both ways, until none are left. */
    public void flush() {
        // Everything queued runs here on the caller's thread before this returns, including
        // packets queued while others are handled. The game instead handles them later, on the
        // receiving side's thread.
        while (!packets.isEmpty()) {
            packets.poll().run();
            syncPlayers();
        }
    }

    /** Server tick, client tick, packet delivery, then one frame. */
    public void tick() {
        // The server and the client tick once each, in lockstep, while the game runs them on
        // separate threads at their own pace.
        server.tickServer();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        syncPlayers();
        mc.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        syncPlayers();
        flush();
        render();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** One frame: the level render events, then the HUD elements and the open screen. */
    public void render() {
        mc.levelRenderer.renderLevel(mc.gameRenderer);
        frame = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        if (!mc.options.hideGui) HudElementRegistry.extractAll(frame, mc.getDeltaTracker());
        if (mc.screen != null) mc.screen.extractRenderState(frame, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), 1.0f);
    }

    /** A key tap: down (a click for every mapping bound to it, or the open screen's keyPressed), one tick, up. */
    public void pressKey(int glfwKey) {
        holdKey(glfwKey);
        tick();
        releaseKey(glfwKey);
    }

    public void holdKey(int glfwKey) {
        mc.keyboardHandler.keyPress(mc.getWindow().handle(), 1, new KeyEvent(glfwKey, 0, InputConstants.heldModifiers()));
    }

    public void releaseKey(int glfwKey) {
        mc.keyboardHandler.keyPress(mc.getWindow().handle(), 0, new KeyEvent(glfwKey, 0, InputConstants.heldModifiers()));
    }

    /** A mouse click (press and release) at GUI coordinates. */
    public void click(double x, double y, int button) {
        long w = mc.getWindow().handle();
        mc.mouseHandler.onMove(w, x, y);
        MouseButtonInfo info = new MouseButtonInfo(button, InputConstants.heldModifiers());
        mc.mouseHandler.onButton(w, info, 1);
        mc.mouseHandler.onButton(w, info, 0);
        flush();
    }

    /** Types text into the open screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) if (mc.screen != null) mc.screen.charTyped(c);
        flush();
    }

    public void scroll(double amount) {
        mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, amount);
        flush();
    }

    /** Turns the local player to look at the block's centre and picks again. */
    public void lookAt(BlockPos pos) {
        mc.player.lookAt(Vec3.atCenterOf(pos));
        mc.pick();
        syncPlayers();
    }

    /** Right-click on a block face as the local player. */
    public void useItemOn(BlockPos pos, Direction face) {
        Vec3 c = Vec3.atCenterOf(pos);
        use(new BlockHitResult(new Vec3(c.x + face.getStepX() * 0.5, c.y + face.getStepY() * 0.5, c.z + face.getStepZ() * 0.5), face, pos, false));
        flush();
    }

    /** Right-click with nothing targeted. */
    public void useItem() {
        // Only the server side calls the item's use, and it calls it directly. In the game the
        // client also runs use before sending its packet, and the server goes through its game
        // mode's useItem.
        if (UseItemCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND) != InteractionResult.PASS) return;
        packets.add(() -> {
            if (UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND) == InteractionResult.PASS) {
                player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            }
        });
        flush();
    }

    /** Left-click on a block (breaks it in creative). */
    public void attackBlock(BlockPos pos) {
        attack(pos, face(pos), false);
        flush();
    }

    private Direction face(BlockPos pos) {
        return mc.hitResult instanceof BlockHitResult b && b.getBlockPos().equals(pos) ? b.getDirection() : Direction.UP;
    }

    private void use(BlockHitResult hit) {
        if (UseBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS) return;
        // the client acts first as the game does (block, then held item); the server's answer follows
        ServerPlayerGameMode.useBlockThenItem(mc.player, mc.level, mc.player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        ServerboundUseItemOnPacket packet = new ServerboundUseItemOnPacket(InteractionHand.MAIN_HAND, hit);
        packets.add(() -> player.connection.handleUseItemOn(packet));
    }

    private void attack(BlockPos pos, Direction dir, boolean untilBroken) {
        if (AttackBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, pos, dir) != InteractionResult.PASS) return;
        packets.add(() -> player.connection.handlePlayerAction(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, dir)));
        if (untilBroken && !mc.player.isCreative()) {
            packets.add(() -> player.connection.handlePlayerAction(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, dir)));
        }
    }

    /**
     * What the connection carries besides payloads: the client's movement, sneaking and selected slot
     * go to the server; a server teleport, the inventory, abilities, op level, reach, messages and
     * the level's game time come back to the client.
     */
    private void syncPlayers() {
        LocalPlayer lp = mc.player;
        if (player == null || lp == null) return;
        // A server move since the last sync is copied to the client. Otherwise the client's
        // position is taken as it is, with none of the game's server-side movement checks.
        if (player.getX() != lastX || player.getY() != lastY || player.getZ() != lastZ) {
            lp.setPos(player.getX(), player.getY(), player.getZ());
            lp.setYRot(player.getYRot());
            lp.setXRot(player.getXRot());
        } else {
            player.setPos(lp.getX(), lp.getY(), lp.getZ());
            player.setYRot(lp.getYRot());
            player.setXRot(lp.getXRot());
        }
        lastX = player.getX();
        lastY = player.getY();
        lastZ = player.getZ();
        player.setShiftKeyDown(lp.isShiftKeyDown());
        Inventory from = player.getInventory(), to = lp.getInventory();
        from.setSelectedSlot(to.getSelectedSlot());
        // as the game does, only slots the server changed since it last sent them go to the client
        if (sentSlots.length != from.getContainerSize()) sentSlots = new ItemStack[from.getContainerSize()];
        for (int i = 0; i < from.getContainerSize(); i++) {
            ItemStack s = from.getItem(i), last = sentSlots[i];
            if (last != null && last.getItem() == s.getItem() && last.getCount() == s.getCount()
                    && last.getComponentsPatch().equals(s.getComponentsPatch())) continue;
            to.setItem(i, s.copy());
            sentSlots[i] = s.copy();
        }
        lp.getAbilities().instabuild = player.getAbilities().instabuild;
        lp.getAbilities().mayfly = player.getAbilities().mayfly;
        lp.permissionLevel = player.permissionLevel;
        lp.getAttribute(Attributes.BLOCK_INTERACTION_RANGE).replaceFrom(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE));
        lp.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).replaceFrom(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE));
        while (chatSeen < player.chatLog.size()) lp.chatLog.add(player.chatLog.get(chatSeen++));
        while (overlaySeen < player.overlayLog.size()) lp.overlayLog.add(player.overlayLog.get(overlaySeen++));
        if (mc.level != null) mc.level.setGameTime(player.level().getGameTime());
    }

    /** Leaves the world and stops the server, saving its data. */
    public void stop() {
        if (current != this) return;
        leave();
        mc.setScreen(null);
        mc.player = null;
        mc.setLevel(null);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        // Levels are saved only through their DimensionDataStorage, while the game's shutdown
        // saves each level in full.
        for (ServerLevel level : server.getAllLevels()) level.getDataStorage().saveAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        current = null;
    }
}
