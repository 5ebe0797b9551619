// Stand-in for the game's options (not part of the mod): vanilla key mappings, a few settings, key binds saved to options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyUp = key("key.forward", InputConstants.Type.KEYSYM, 87);
    public final KeyMapping keyLeft = key("key.left", InputConstants.Type.KEYSYM, 65);
    public final KeyMapping keyDown = key("key.back", InputConstants.Type.KEYSYM, 83);
    public final KeyMapping keyRight = key("key.right", InputConstants.Type.KEYSYM, 68);
    public final KeyMapping keyJump = key("key.jump", InputConstants.Type.KEYSYM, 32);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT);
    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, 0);
    public final KeyMapping keyUse = key("key.use", InputConstants.Type.MOUSE, 1);
    public final KeyMapping keyPickItem = key("key.pickItem", InputConstants.Type.MOUSE, 2);
    public final KeyMapping keyCommand = key("key.command", InputConstants.Type.KEYSYM, 47);
    /** Every key mapping, the mod's included (a live view). */
    public final List<KeyMapping> keyMappings = KeyMapping.ALL;
    public boolean hideGui;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final Path optionsFile;

    /**
     * Only key binds are read from the file; the game's Options loads every setting stored there.
     */
    public Options(Path gameDirectory) {
        optionsFile = gameDirectory.resolve("options.txt");
        try {
            if (Files.exists(optionsFile)) {
                for (String line : Files.readAllLines(optionsFile)) {
                    String[] p = line.split(":");
                    for (KeyMapping m : keyMappings) {
                        if (p.length == 3 && p[0].equals("key_" + m.getName())) {
                            m.setKey(InputConstants.Type.valueOf(p[1]).getOrCreate(Integer.parseInt(p[2])));
                        }
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // unreadable options keep the defaults, as the game does
        }
    }

    /** A vanilla mapping, replacing one of the same name left by an earlier Options. */
    private static KeyMapping key(String name, InputConstants.Type type, int code) {
        KeyMapping m = new KeyMapping(name, type, code, KeyMapping.Category.GAMEPLAY);
        KeyMapping.ALL.removeIf(old -> old.getName().equals(name));
        KeyMapping.ALL.add(m);
        return m;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        // Binds are written as type and code, for example KEYSYM:87, where the game's options.txt
        // stores a key name such as key.keyboard.w, so the two file formats do not match.
        for (KeyMapping m : keyMappings) lines.add("key_" + m.getName() + ":" + m.getKey().getType() + ":" + m.getKey().getValue());
        try {
            Files.createDirectories(optionsFile.getParent());
            Files.write(optionsFile, lines);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
