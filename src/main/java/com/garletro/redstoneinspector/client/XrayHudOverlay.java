/*
 * Draws the client-side X-ray visuals from the shared XrayClientState fields: a centred text
 * readout on the HUD and block outlines in the world. register attaches HudReadout after the
 * vanilla hotbar and hooks renderOutlines into the level render event after translucent features.
 * Both do nothing unless X-ray is active and a level is loaded. Outlines pass down a chain:
 * drawBlockOutline splits a block's shape into boxes, drawEdgeBox emits twelve edges per box,
 * emitEdge optionally breaks an edge into dashes, and emitSegment writes one two-vertex line.
 * Geometry is made camera-relative by subtracting the camera position before any vertex is
 * emitted.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayMode;

import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class XrayHudOverlay {

	/**
	 * Key under which the readout is attached in the HUD element registry.
	 */
	private static final Identifier HUD_ID =
		Identifier.fromNamespaceAndPath("redstone_inspector", "xray_hud");

	// Outline colour for peeled positions.
	private static final int COLOR_PEELED     = 0x66FF3030;

	/**
	 * Number of equal slices a dashed edge is cut into; even slices are drawn and odd ones
	 * skipped, so 8 gives four dashes, each an eighth of the edge long.
	 */
	private static final int DASH_SEGMENTS    = 8;

	// Selected target seen through walls: the configured RGB with a fixed alpha.
	private static int colorSelectedThrough() { return 0x90000000 | (ClientSettings.xraySelectedArgb & 0x00FF_FFFF); }

	private XrayHudOverlay() {}

	/**
	 * The readout and the world outlines are registered separately, and each reads XrayClientState
	 * independently every frame.
	 */
	public static void register() {
		HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, HUD_ID, new HudReadout());
		LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(XrayHudOverlay::renderOutlines);
	}

	/**
	 * Builds one line of text per frame. In RADIUS mode it shows the radius and the number of
	 * peeled positions; in any other mode it shows the depth and the name of the targeted block. A
	 * suffix is added when ghostMode is on.
	 */
	private static final class HudReadout implements HudElement {
		@Override
		public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker ticks) {
			if (!XrayClientState.active) return;
			var mc = Minecraft.getInstance();
			var player = mc.player;
			var level = mc.level;
			if (player == null || level == null) return;

			Component text;
			if (XrayClientState.mode == XrayMode.RADIUS) {
				text = Component.translatable("redstone_inspector.xray.hud_radius",
					XrayClientState.radius, XrayClientState.peeledPositions.size());
			} else {
				var hit = XrayClientState.currentTarget;
				// Placeholder shown when there is no target or the ray missed.
				String blockName = "—";
				if (hit != null && hit.getType() != HitResult.Type.MISS) {
					// The name is read from the level at the hit position, so it shows whatever
					// block is there now.
					BlockState st = level.getBlockState(hit.getBlockPos());
					blockName = st.getBlock().getName().getString();
				}
				text = Component.translatable("redstone_inspector.xray.hud",
					XrayClientState.depth, blockName);
			}
			if (XrayClientState.ghostMode) {
				// The suffix is joined with the mode text into one component, so the width
				// measured below covers both.
				text = Component.empty().append(text).append(Component.translatable("redstone_inspector.xray.ghost_suffix"));
			}
			var font = mc.font;
			int width = font.width(text);
			// Centres the text horizontally; for example, a GUI width of 427 and a text width of
			// 120 give (427 - 120) / 2 = 153 by integer division.
			int baseX = (g.guiWidth() - width) / 2;
			int baseY = 8;
			// Shifted by the user's HUD position offsets.
			int x = baseX + ClientSettings.hudXrayX;
			int y = baseY + ClientSettings.hudXrayY;
			// Translucent black backdrop, padded 4 px left and right and 2 px above, reaching down
			// to y + 10 to cover one line of text.
			g.fill(x - 4, y - 2, x + width + 4, y + 10, 0x80000000);
			g.text(font, text, x, y, 0xFFFF5555, false);
		}
	}

	// Draws two passes: a dashed through-wall outline for the selected target, then the
	// regular line outlines for the peeled positions and the selected target.
	private static void renderOutlines(LevelRenderContext ctx) {
		if (!XrayClientState.active) return;
		var mc = Minecraft.getInstance();
		var level = mc.level;
		if (level == null) return;

		var selected = XrayClientState.currentTarget;
		Set<BlockPos> peeled = XrayClientState.peeledPositions;
		// Only a BLOCK hit counts as a selection; MISS and other hit types are treated as no
		// target.
		boolean hasSelected = selected != null && selected.getType() == HitResult.Type.BLOCK;
		// With nothing to outline, the method returns before any buffer is requested.
		if (!hasSelected && peeled.isEmpty()) return;

		// Peeled positions are not outlined in radius mode.
		boolean drawPeeledOutlines = XrayClientState.mode != XrayMode.RADIUS;

		var camera = ctx.gameRenderer().getMainCamera();
		// Every vertex is offset by this position so coordinates stay small and camera-relative.
		Vec3 cam = camera.position();
		PoseStack pose = ctx.poseStack();
		MultiBufferSource.BufferSource buffers = ctx.bufferSource();

		// Through-wall outline for the selected block, using the secondary block outline type.
		if (hasSelected) {
			VertexConsumer throughBuilder = buffers.getBuffer(RenderTypes.secondaryBlockOutline());
			drawBlockOutline(pose, throughBuilder, mc, selected.getBlockPos(), cam, colorSelectedThrough(), true);
			// Flushing here draws the through-wall copy before the line pass opens its own batch.
			buffers.endBatch(RenderTypes.secondaryBlockOutline());
		}

		// Line pass: peeled positions as solid outlines, the selected block dashed in the
		// configured colour.
		VertexConsumer builder = buffers.getBuffer(RenderTypes.lines());
		if (drawPeeledOutlines) {
			for (BlockPos p : peeled) {
				// Peeled positions are drawn solid in COLOR_PEELED.
				drawBlockOutline(pose, builder, mc, p, cam, COLOR_PEELED, false);
			}
		}
		if (hasSelected) {
			// The selected block is drawn a second time, in the full configured ARGB, on top of
			// the faded through-wall copy.
			drawBlockOutline(pose, builder, mc, selected.getBlockPos(), cam, ClientSettings.xraySelectedArgb, true);
		}
		buffers.endBatch(RenderTypes.lines());
	}

	private static void drawBlockOutline(PoseStack pose, VertexConsumer builder,
	                                      Minecraft mc, BlockPos pos, Vec3 cam, int argb, boolean dashed) {
		BlockState st = mc.level.getBlockState(pos);
		VoxelShape shape = st.getShape(mc.level, pos);
		double bx = pos.getX();
		double by = pos.getY();
		double bz = pos.getZ();

		// An empty shape, such as air, falls back to a full one-block cube so the position stays
		// visible.
		if (shape.isEmpty()) {
			drawEdgeBox(pose, builder,
				(float)(bx - cam.x),         (float)(by - cam.y),         (float)(bz - cam.z),
				(float)(bx + 1.0 - cam.x),   (float)(by + 1.0 - cam.y),   (float)(bz + 1.0 - cam.z),
				argb, dashed);
			return;
		}
		// Box bounds are relative to the block origin. Adding the block coordinates and
		// subtracting the camera gives camera space. For example, a slab box from y 0 to 0.5 at
		// block y 64, with the camera at y 65.6, spans -1.6 to -1.1.
		shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
			drawEdgeBox(pose, builder,
				(float)(bx + minX - cam.x), (float)(by + minY - cam.y), (float)(bz + minZ - cam.z),
				(float)(bx + maxX - cam.x), (float)(by + maxY - cam.y), (float)(bz + maxZ - cam.z),
				argb, dashed);
		});
	}

	// Solid-edge overload — a plain 12-edge wireframe.
	private static void drawEdgeBox(PoseStack pose, VertexConsumer builder,
	                                float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
		drawEdgeBox(pose, builder, x1, y1, z1, x2, y2, z2, argb, false);
	}

	/**
	 * Emits four edges around the bottom face at y1, four around the top face at y2, then four
	 * verticals joining them.
	 */
	private static void drawEdgeBox(PoseStack pose, VertexConsumer builder,
	                                float x1, float y1, float z1, float x2, float y2, float z2, int argb, boolean dashed) {
		// The pose is fetched once, so all twelve edges share the same matrix.
		PoseStack.Pose pe = pose.last();
		emitEdge(builder, pe, x1, y1, z1, x2, y1, z1, argb, dashed);
		emitEdge(builder, pe, x2, y1, z1, x2, y1, z2, argb, dashed);
		emitEdge(builder, pe, x2, y1, z2, x1, y1, z2, argb, dashed);
		emitEdge(builder, pe, x1, y1, z2, x1, y1, z1, argb, dashed);

		emitEdge(builder, pe, x1, y2, z1, x2, y2, z1, argb, dashed);
		emitEdge(builder, pe, x2, y2, z1, x2, y2, z2, argb, dashed);
		emitEdge(builder, pe, x2, y2, z2, x1, y2, z2, argb, dashed);
		emitEdge(builder, pe, x1, y2, z2, x1, y2, z1, argb, dashed);

		emitEdge(builder, pe, x1, y1, z1, x1, y2, z1, argb, dashed);
		emitEdge(builder, pe, x2, y1, z1, x2, y2, z1, argb, dashed);
		emitEdge(builder, pe, x2, y1, z2, x2, y2, z2, argb, dashed);
		emitEdge(builder, pe, x1, y1, z2, x1, y2, z2, argb, dashed);
	}

	private static void emitEdge(VertexConsumer builder, PoseStack.Pose pe,
	                              float x1, float y1, float z1, float x2, float y2, float z2, int argb, boolean dashed) {
		if (!dashed) { emitSegment(builder, pe, x1, y1, z1, x2, y2, z2, argb); return; }
		// With 8 slices, i takes the values 0, 2, 4 and 6, drawing t from 0 to 0.125, 0.25 to
		// 0.375, 0.5 to 0.625 and 0.75 to 0.875, which leaves the last eighth of each edge blank.
		for (int i = 0; i < DASH_SEGMENTS; i += 2) {
			float t0 = i / (float) DASH_SEGMENTS;
			float t1 = (i + 1) / (float) DASH_SEGMENTS;
			float ax = x1 + (x2 - x1) * t0, ay = y1 + (y2 - y1) * t0, az = z1 + (z2 - z1) * t0;
			float bx = x1 + (x2 - x1) * t1, by = y1 + (y2 - y1) * t1, bz = z1 + (z2 - z1) * t1;
			emitSegment(builder, pe, ax, ay, az, bx, by, bz, argb);
		}
	}

	private static void emitSegment(VertexConsumer builder, PoseStack.Pose pe,
	                                  float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
		// Both vertices get the same unnormalised edge direction as their normal. Line width is
		// read from ClientSettings on every segment, so a change in thickness takes effect on the
		// next frame.
		float nx = x2 - x1, ny = y2 - y1, nz = z2 - z1;
		builder.addVertex(pe, x1, y1, z1).setNormal(pe, nx, ny, nz).setColor(argb)
			.setLineWidth(ClientSettings.xrayOutlineThickness);
		builder.addVertex(pe, x2, y2, z2).setNormal(pe, nx, ny, nz).setColor(argb)
			.setLineWidth(ClientSettings.xrayOutlineThickness);
	}
}
