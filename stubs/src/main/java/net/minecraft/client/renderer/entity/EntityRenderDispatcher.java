// Stand-in for the game's entity render dispatcher (not part of the mod): builds the player renderers as a resource reload does, Fabric's layer registration included.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    /** The wide-arm and slim-arm player renderers. */
    public final List<AvatarRenderer<Player>> playerRenderers = new ArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public EntityRenderDispatcher() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        for (boolean slim : new boolean[] {false, true}) {
            AvatarRenderer<Player> renderer = new AvatarRenderer<>(context, slim);
            // In the game Fabric's own hooks fire this event; here the stub fires it directly.
            LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(
                    EntityType.PLAYER, renderer, layer -> renderer.addLayer((RenderLayer) layer), context);
            playerRenderers.add(renderer);
        }
    }

    /** Draws a player with the wide-arm renderer (the stand-in has no skins). */
    public void submitPlayer(Player player, PoseStack pose, SubmitNodeCollector collector) {
        // Always the wide-arm renderer; the game picks wide or slim by the player's skin.
        AvatarRenderer<Player> renderer = playerRenderers.get(0);
        AvatarRenderState state = renderer.createRenderState(player);
        renderer.submit(state, pose, collector);
    }
}
