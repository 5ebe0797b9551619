// Stand-in for the game's entity renderer provider (not part of the mod): its Context bakes the registered model layers.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public interface EntityRendererProvider {
    class Context {
        /** Bakes a layer; the stand-in has no vanilla layers, only those mods register through Fabric. */
        public ModelPart bakeLayer(ModelLayerLocation location) {
            ModelLayerRegistry.TexturedLayerDefinitionProvider provider = ModelLayerRegistry.providers().get(location);
            if (provider == null) throw new IllegalArgumentException("No model for layer " + location);
            LayerDefinition definition = provider.createLayerDefinition();
            return definition.bakeRoot();
        }
    }
}
