/*
 * Draws translucent "ghost" copies of past block states while replay scrubbing is active. The
 * render callback, hooked into the level render events, reads the position-to-state map from
 * ReplayScrubClientState each frame. For each position whose historic state is not air and differs
 * from the live world, it resolves the block model and collects its parts. The parts then go
 * through emitPart, emitQuads and emitQuad, which write every quad's four vertices into one
 * translucent buffer at a camera-relative offset. The only state shared between calls is the scrub
 * state read at the start of each frame; nothing is cached here.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Translucent ghost rendering for replay scrub mode.
 *
 * <p>Renders historic block states read from {@link ReplayScrubClientState}.
 * Active only while {@link ReplayScrubClientState#isActive()}; positions whose
 * historic state is air or equals the current world state are skipped.
 *
 * <p>Quads go through the {@code Sheets.translucentBlockSheet()} RenderType with
 * a fixed alpha and full brightness.
 */
public final class ReplayGhostRenderer {

    private ReplayGhostRenderer() {}

    /** Fixed alpha used for historic ghost quads. ~85% — clearly translucent. */
    private static final int REPLAY_GHOST_ALPHA = 216;

    /**
     * Each call adds another listener to COLLECT_SUBMITS, so this is meant to run once during
     * client setup.
     */
    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(ReplayGhostRenderer::render);
    }

    /**
     * Per-frame callback: it returns early when scrubbing is off, the historic map is empty or no
     * level is loaded, and otherwise emits ghost geometry for every changed, non-air position.
     */
    private static void render(LevelRenderContext ctx) {
        if (!ReplayScrubClientState.isActive()) return;
        // Runs before historicStates() so the map read on the next line is the one the scrub state
        // has just brought up to date.
        ReplayScrubClientState.refreshCacheIfStale();
        Map<BlockPos, BlockState> historic = ReplayScrubClientState.historicStates();
        if (historic.isEmpty()) return; // nothing to ghost.

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        // The camera position is subtracted from each block position below, so vertices are
        // written as offsets from the camera rather than as raw world coordinates.
        Camera camera = ctx.gameRenderer().getMainCamera();
        Vec3 cam = camera.position();

        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource bs = ctx.bufferSource();
        // The translucent block sheet is used so the alpha in each vertex colour blends the ghost
        // with whatever is behind it.
        RenderType renderType = Sheets.translucentBlockSheet();
        VertexConsumer buffer = bs.getBuffer(renderType);

        double camX = cam.x, camY = cam.y, camZ = cam.z;

        // Reused for every block; cleared before each collectParts call.
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Taken once, because the loop never pushes or pops the stack; every block shares this
        // pose and differs only by its offset.
        PoseStack.Pose poseEntry = pose.last();

        for (Map.Entry<BlockPos, BlockState> e : historic.entrySet()) {
            BlockPos pos = e.getKey();
            BlockState state = e.getValue();
            if (state.isAir()) continue; // historic-broken cell — no geometry to ghost.
            // Skip if historic state matches current — the world already shows it.
            if (state == level.getBlockState(pos)) continue;

            BlockStateModel model;
            try {
                model = mc.getModelManager().getBlockStateModelSet().get(state);
            } catch (Throwable t) {
                continue; // missing/broken model; never crash on one bad block
            }
            if (model == null) continue;

            parts.clear();
            try {
                // Seeding from the state and position picks the same model variant the world would
                // use at that spot, and the same one every frame, so the ghost does not flicker
                // between variants.
                model.collectParts(RandomSource.create(state.getSeed(pos)), parts);
            } catch (Throwable t) {
                continue;
            }
            if (parts.isEmpty()) continue;

            // For example, a block at x = 10 seen from a camera at x = 9.5 gets an offset of 0.5.
            float x = (float) (pos.getX() - camX);
            float y = (float) (pos.getY() - camY);
            float z = (float) (pos.getZ() - camZ);

            for (BlockStateModelPart part : parts) {
                emitPart(buffer, poseEntry, part, x, y, z);
            }
        }
    }

    private static void emitPart(VertexConsumer buffer, PoseStack.Pose pose, BlockStateModelPart part,
                                 float x, float y, float z) {
        // The null direction fetches the quads that are never culled. The six faces are then added
        // without culling against neighbours, so the ghost is drawn in full.
        emitQuads(buffer, pose, part.getQuads(null), x, y, z);
        for (Direction face : Direction.values()) {
            emitQuads(buffer, pose, part.getQuads(face), x, y, z);
        }
    }

    private static void emitQuads(VertexConsumer buffer, PoseStack.Pose pose, List<BakedQuad> quads,
                                  float x, float y, float z) {
        // Model parts may return null or empty lists for a face; both are skipped.
        if (quads == null || quads.isEmpty()) return;
        for (BakedQuad quad : quads) {
            emitQuad(buffer, pose, quad, x, y, z);
        }
    }

    private static void emitQuad(VertexConsumer buffer, PoseStack.Pose pose, BakedQuad quad,
                                 float x, float y, float z) {
        // Quads with no direction fall back to an upward normal so every vertex still gets a valid
        // normal.
        Direction dir = quad.direction();
        Vector3fc normal = (dir == null ? Direction.UP : dir).getUnitVec3f();
        // A baked quad has four vertices; each block-local position is moved by the
        // camera-relative block offset.
        for (int v = 0; v < 4; v++) {
            Vector3fc qpos = quad.position(v);
            long packedUv = quad.packedUV(v);
            float u = UVPair.unpackU(packedUv);
            float vCoord = UVPair.unpackV(packedUv);
            // White vertex colour leaves the texture untinted, so only the fixed alpha changes its
            // look; the light value is the same for every vertex, and the normal is transformed by
            // the same pose as the position.
            buffer.addVertex(pose, qpos.x() + x, qpos.y() + y, qpos.z() + z)
                    .setColor(255, 255, 255, REPLAY_GHOST_ALPHA)
                    .setUv(u, vCoord)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xF000F0)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }
}
