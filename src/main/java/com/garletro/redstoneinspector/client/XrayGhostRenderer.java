package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.garletro.redstoneinspector.xray.XrayClientState;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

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
 * Client renderer for ghost mode. When X-Ray ghost mode or the global ghost
 * override is on, every block in {@link XrayClientState#peeledPositions} is
 * drawn from its block model's quads into the translucent block sheet, with
 * {@link ClientSettings#ghostAlpha} as alpha and full-bright lighting.
 */
public final class XrayGhostRenderer {
    private XrayGhostRenderer() {}

    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(XrayGhostRenderer::renderGhosts);
    }

    private static void renderGhosts(LevelRenderContext ctx) {
        // Two independent ghost sources: X-Ray's own ghost mode (requires X-Ray
        // active) and the Global Ghost override.
        boolean xrayGhost = XrayClientState.active && XrayClientState.ghostMode;
        boolean globalGhost = GlobalGhostClientState.enabled;
        if (!xrayGhost && !globalGhost) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        // Position source: the shared peel set both modes read. Empty sets
        // (nothing peeled) short-circuit before we touch the camera or buffer.
        Set<BlockPos> peeled = XrayClientState.peeledPositions;
        // Both ghost sources draw the same peel set, so an empty set means there is nothing to
        // draw for either.
        if (peeled.isEmpty()) return;

        Camera camera = ctx.gameRenderer().getMainCamera();
        Vec3 cam = camera.position();
        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource bs = ctx.bufferSource();
        RenderType renderType = Sheets.translucentBlockSheet();
        // One buffer serves the whole frame; every ghost quad goes into the translucent block
        // sheet.
        VertexConsumer buffer = bs.getBuffer(renderType);

        double camX = cam.x, camY = cam.y, camZ = cam.z;
        PoseStack.Pose poseEntry = pose.last();
        // Per-frame cache: BlockState is interned by the game (one instance per
        // block+property combination) so we can key on identity.
        //
        // partsCache stores the first collected List<BlockStateModelPart> per
        // BlockState. safeToReuse records whether a second collection returned
        // the same parts; only then is the cached list reused.
        IdentityHashMap<BlockState, List<BlockStateModelPart>> partsCache =
                new IdentityHashMap<>();
        IdentityHashMap<BlockState, Boolean> safeToReuse = new IdentityHashMap<>();
        // Reused across iterations. parts may point at it, so each block's quads must be emitted
        // before the next iteration clears it.
        List<BlockStateModelPart> scratch = new ArrayList<>();

        for (BlockPos pos : peeled) {
            BlockState state = level.getBlockState(pos);
            // Air has no model to draw.
            if (state.isAir()) continue;

            List<BlockStateModelPart> parts;
            Boolean reuseOk = safeToReuse.get(state);
            if (reuseOk == Boolean.TRUE) {
                parts = partsCache.get(state);
            } else {
                BlockStateModel model;
                // Blocks whose model lookup or part collection throws are skipped, so one bad
                // block does not stop the rest of the frame.
                try {
                    model = mc.getModelManager().getBlockStateModelSet().get(state);
                } catch (Throwable t) {
                    continue;
                }
                if (model == null) continue;
                scratch.clear();
                try {
                    // The seed comes from state and position, so models with random variants pick
                    // the same variant for a position on every frame.
                    model.collectParts(RandomSource.create(state.getSeed(pos)), scratch);
                } catch (Throwable t) {
                    continue;
                }
                if (scratch.isEmpty()) continue;
                List<BlockStateModelPart> first = partsCache.get(state);
                if (first == null) {
                    // Copied because scratch is cleared and refilled for the next block.
                    parts = List.copyOf(scratch);
                    partsCache.put(state, parts);
                } else if (reuseOk == null) {
                    // Compare the second collection's parts with the first; if
                    // they are the same objects, the model doesn't randomize
                    // per call and the cached list can be reused.
                    boolean same = first.size() == scratch.size();
                    for (int i = 0; same && i < first.size(); i++) {
                        // Compared by identity: equal objects mean the model returned the same
                        // parts both times.
                        if (first.get(i) != scratch.get(i)) same = false;
                    }
                    safeToReuse.put(state, same);
                    parts = scratch;
                } else {
                    parts = scratch;
                }
            }

            // Subtract in double before casting to float, so precision holds far from the origin.
            // Example: block x=30000000 with camera x=29999999.5 gives 0.5.
            float x = (float) (pos.getX() - camX);
            float y = (float) (pos.getY() - camY);
            float z = (float) (pos.getZ() - camZ);
            for (BlockStateModelPart part : parts) {
                emitPart(buffer, poseEntry, part, x, y, z);
            }
        }
    }

    /**
     * Emit one {@link BlockStateModelPart} — its unculled quads and the quads
     * of all six cull directions, each into the translucent buffer with our ghost alpha.
     */
    private static void emitPart(VertexConsumer buffer, PoseStack.Pose pose,
                                  BlockStateModelPart part,
                                  float x, float y, float z) {
        // Quads with no cull direction plus all six directional lists. There is no neighbour
        // culling, so every face of the ghost is drawn.
        emitQuads(buffer, pose, part.getQuads(null), x, y, z);
        for (Direction d : Direction.values()) {
            emitQuads(buffer, pose, part.getQuads(d), x, y, z);
        }
    }

    private static void emitQuads(VertexConsumer buffer, PoseStack.Pose pose,
                                   List<BakedQuad> quads,
                                   float x, float y, float z) {
        // A part may have no quads for some directions.
        if (quads == null || quads.isEmpty()) return;
        for (BakedQuad quad : quads) {
            emitQuad(buffer, pose, quad, x, y, z);
        }
    }


    /**
     * Emit one baked quad's four vertices, reading {@link BakedQuad#position(int)}
     * and {@link BakedQuad#packedUV(int)}, with the quad's direction as normal.
     *
     * <p>{@link BakedQuad#direction()} may be null; we then default to UP
     * (0, 1, 0). The ghost is drawn full-bright.
     */
    private static void emitQuad(VertexConsumer buffer, PoseStack.Pose pose, BakedQuad quad,
                                  float x, float y, float z) {
        Direction dir = quad.direction();
        // Also used for quads that have a direction but are not axis-aligned in shape. The normal
        // only affects shading, since lighting is forced.
        Vector3fc normal = (dir == null ? Direction.UP : dir).getUnitVec3f();
        for (int v = 0; v < 4; v++) {
            Vector3fc p = quad.position(v);
            long packedUv = quad.packedUV(v);
            float u = UVPair.unpackU(packedUv);
            float vCoord = UVPair.unpackV(packedUv);
            buffer
                    .addVertex(pose, p.x() + x, p.y() + y, p.z() + z)
                    .setColor(255, 255, 255, ClientSettings.ghostAlpha)
                    .setUv(u, vCoord)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880) // full-bright
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }
}
