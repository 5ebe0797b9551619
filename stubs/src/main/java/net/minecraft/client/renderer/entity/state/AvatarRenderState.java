// Stand-in for the game's player render state (not part of the mod): only what the stand-in renderer fills.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
}
