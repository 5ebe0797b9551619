// Stand-in for Fabric API's level render context (not part of the mod): what a level render event gets.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

public record LevelRenderContext(GameRenderer gameRenderer, PoseStack poseStack,
                                 MultiBufferSource.BufferSource bufferSource, ClientLevel level) {
}
