// Stand-in for the game's living entity renderer (not part of the mod): a model and the render layers over it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;

public abstract class LivingEntityRenderer<T extends Entity, S, M extends EntityModel<? super S>> implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract S createRenderState(T entity);

    /** Submits every render layer for the state (the stand-in draws no body). */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector) {
        // Light is fixed at 0xF000F0 and both angles at 0; the game passes the real light and head
        // rotation.
        for (RenderLayer<S, M> layer : layers) layer.submit(pose, collector, 0xF000F0, state, 0, 0);
    }
}
