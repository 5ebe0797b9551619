// Stand-in for the game's player renderer (not part of the mod): a player model whose state carries the worn head item.
package net.minecraft.client.renderer.entity.player;

import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

public class AvatarRenderer<T extends Player> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Only an empty head part, slim ignored; the game bakes the full player model.
        super(context, new PlayerModel(new ModelPart(Map.of("head", new ModelPart(Map.of())))));
    }

    @Override
    public AvatarRenderState createRenderState(T player) {
        AvatarRenderState state = new AvatarRenderState();
        state.headEquipment = player.getItemBySlot(EquipmentSlot.HEAD).copy();
        return state;
    }
}
