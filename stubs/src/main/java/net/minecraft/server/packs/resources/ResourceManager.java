// Stand-in for the game's resource manager (not part of the mod): resources are the classpath's /assets files.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class ResourceManager {
    public Optional<URL> getResource(Identifier id) {
        // Gives a URL, unlike the game's Optional<Resource>.
        return Optional.ofNullable(ResourceManager.class.getResource("/assets/" + id.getNamespace() + "/" + id.getPath()));
    }
}
