// Stand-in for the game's movement input (not part of the mod): this tick's movement keys.
package net.minecraft.client.player;

public class ClientInput {
    public boolean up, down, left, right, shiftKeyDown;

    public void tick() {
    }
}
