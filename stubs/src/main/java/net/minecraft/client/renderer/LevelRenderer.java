// Stand-in for the game's level renderer (not part of the mod): records dirty sections, "meshes" them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * No GL. Sections are keyed by section coordinates (block coordinate >> 4) held in a BlockPos.
 * A section "mesh" is the set of non-air blocks read through {@link RenderSectionRegion}.
 */
public class LevelRenderer {
    /** Sections waiting for a rebuild (the next frame rebuilds them). */
    public final Set<BlockPos> dirtySections = new LinkedHashSet<>();
    /** Meshed non-air block positions per section, as of its last rebuild. */
    public final Map<BlockPos, Set<BlockPos>> sectionMeshes = new HashMap<>();
    /** What the last frame's level render events drew. */
    public MultiBufferSource.BufferSource lastFrame = new MultiBufferSource.BufferSource();
    /** What the last frame submitted for the players in the level (no camera: the local player too). */
    public SubmitNodeCollector lastSubmits = new SubmitNodeCollector();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        dirtySections.clear();
        sectionMeshes.clear();
    }

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        dirtySections.add(new BlockPos(sectionX, sectionY, sectionZ));
    }

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int sx = minX >> 4; sx <= maxX >> 4; sx++) {
            for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                for (int sz = minZ >> 4; sz <= maxZ >> 4; sz++) {
                    setSectionDirty(sx, sy, sz);
                }
            }
        }
    }

    /** Every section meshed so far is rebuilt. */
    public void allChanged() {
        dirtySections.addAll(sectionMeshes.keySet());
    }

    /** Rebuilds every dirty section, reading each of its blocks through a RenderSectionRegion. */
    public void compileSections() {
        if (level == null) return;
        // One region over the live level serves every section, and each rebuild runs at once on
        // this thread; the game copies a region per section and compiles sections on worker
        // threads.
        RenderSectionRegion region = new RenderSectionRegion(level);
        for (BlockPos s : dirtySections) {
            Set<BlockPos> mesh = new HashSet<>();
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        BlockPos pos = new BlockPos(s.getX() * 16 + x, s.getY() * 16 + y, s.getZ() * 16 + z);
                        if (!region.getBlockState(pos).isAir()) mesh.add(pos);
                    }
                }
            }
            sectionMeshes.put(s, mesh);
        }
        dirtySections.clear();
    }

    /** True when the block at pos is in its section's current mesh. */
    public boolean isMeshed(BlockPos pos) {
        Set<BlockPos> mesh = sectionMeshes.get(new BlockPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
        return mesh != null && mesh.contains(pos);
    }

    /** One frame: rebuild dirty sections, submit the players, then fire the level render events into a fresh buffer source. */
    public MultiBufferSource.BufferSource renderLevel(GameRenderer gameRenderer) {
        compileSections();
        lastFrame = new MultiBufferSource.BufferSource();
        if (level == null) return lastFrame;
        lastSubmits = new SubmitNodeCollector();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Player p) Minecraft.getInstance().getEntityRenderDispatcher().submitPlayer(p, new PoseStack(), lastSubmits);
        }
        LevelRenderContext ctx = new LevelRenderContext(gameRenderer, new PoseStack(), lastFrame, level);
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(ctx);
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.invoker().afterTranslucentFeatures(ctx);
        lastFrame.endBatch();
        return lastFrame;
    }
}
