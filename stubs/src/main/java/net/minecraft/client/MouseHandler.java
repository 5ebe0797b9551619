// Stand-in for the game's mouse handler (not part of the mod): the host's mouse path, in GUI coordinates.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private MouseButtonInfo held;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void onMove(long window, double x, double y) {
        double dx = x - xpos, dy = y - ypos;
        xpos = x;
        ypos = y;
        if (held != null && minecraft.screen != null) {
            minecraft.screen.mouseDragged(new MouseButtonEvent(x, y, held), dx, dy);
        }
    }

    /** action: 1 press, 0 release. A press goes to the open screen, else to the key mappings (attack, use, pick). */
    public void onButton(long window, MouseButtonInfo info, int action) {
        boolean press = action == 1;
        MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, info);
        if (minecraft.screen != null) {
            held = press ? info : null;
            // The double-click flag is always false here, unlike the game, which sets it for a
            // second click in quick succession.
            if (press) minecraft.screen.mouseClicked(event, false);
            else minecraft.screen.mouseReleased(event);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        KeyMapping.set(key, press);
        if (press) KeyMapping.click(key);
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
        } else if (minecraft.player != null && yOffset != 0) {
            var inv = minecraft.player.getInventory();
            inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(yOffset), 9));
        }
    }
}
