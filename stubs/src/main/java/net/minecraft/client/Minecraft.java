// Stand-in for the game's client (not part of the mod): the local client's state, screens, picking and key handling.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(new Camera());
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window = new Window();
    private final ModelManager modelManager = new ModelManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final EntityRenderDispatcher entityRenderDispatcher;
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Screen screen;
    /** Stand-in hooks set by the host: the attack / use key acting on the current hitResult (may be a miss). */
    public Consumer<HitResult> attackHook = hit -> { }, useHook = hit -> { };

    /**
     * {@code clientInit} runs where Fabric calls the client entrypoints: once getInstance() and
     * gameDirectory work, before the options (and the saved key binds) are loaded.
     */
    public Minecraft(File gameDirectory, Runnable clientInit) {
        instance = this;
        this.gameDirectory = gameDirectory;
        clientInit.run();
        this.options = new Options(gameDirectory.toPath());
        // the first resource reload builds the entity renderers
        this.entityRenderDispatcher = new EntityRenderDispatcher();
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Null while not in a world. */
    public ClientPacketListener getConnection() {
        return player == null ? null : connection;
    }

    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Single-threaded: the task runs at once, as the game does on its own thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        levelRenderer.setLevel(level);
    }

    /** Replaces the open screen (null closes it): removed() on the old one, init with the GUI size on the new one. */
    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        // Null here just closes the screen; the game's setScreen turns null into the title screen
        // when no world is loaded and into the death screen for a dead player.
        screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            newScreen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Sets hitResult from a ray out of the player's eyes along its look, as far as its block reach. */
    public void pick() {
        if (player == null || level == null) {
            hitResult = null;
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange()));
        // Only blocks are hit, with fluids passed through; the game's pick also tests entities
        // within entity reach and can pick an entity in front of the block.
        hitResult = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /** One client tick (the host fires the Fabric tick events around it): pick, attack / use keys, the command key (opens chat), movement input and walking. */
    public void tick() {
        pick();
        if (screen == null) {
            while (options.keyAttack.consumeClick()) attackHook.accept(hitResult);
            while (options.keyUse.consumeClick()) useHook.accept(hitResult);
            while (options.keyPickItem.consumeClick()) {
                // picking a block into the hotbar is not part of the stand-in
            }
            // Only keyCommand opens a screen here; the game's tick also handles the chat,
            // inventory, drop and hotbar keys.
            if (options.keyCommand.consumeClick()) setScreen(new ChatScreen("/", false));
        }
        if (player != null) {
            player.input.tick();
            player.setShiftKeyDown(player.input.shiftKeyDown);
            player.aiStep();
        }
    }
}
