// Stand-in for the game's cube deformation (not part of the mod): only what the mod calls.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {}
