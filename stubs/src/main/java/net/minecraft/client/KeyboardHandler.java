// Stand-in for the game's keyboard handler (not part of the mod): the host's key path.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action: 1 press, 0 release. Updates the held-key table; a press goes to the open screen, else to the key mappings. */
    public void keyPress(long window, int action, KeyEvent event) {
        if (action != 0) InputConstants.HELD.add(event.key());
        else InputConstants.HELD.remove(event.key());
        InputConstants.Key key = event.key() == -1
            ? InputConstants.Type.SCANCODE.getOrCreate(event.scancode())
            : InputConstants.Type.KEYSYM.getOrCreate(event.key());
        // A release only lifts the mappings and never reaches an open screen, unlike the game's
        // handler, which passes releases to the screen's keyReleased.
        if (action == 0) {
            KeyMapping.set(key, false);
        } else if (minecraft.screen != null) {
            minecraft.screen.keyPressed(event);
        } else {
            KeyMapping.set(key, true);
            if (action == 1) KeyMapping.click(key);
        }
    }
}
