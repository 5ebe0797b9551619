// Stand-in for the game's keyboard movement input (not part of the mod): reads the movement key mappings.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
        // Jump and sprint keys go unread, unlike the game's.
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        shiftKeyDown = options.keyShift.isDown();
    }
}
