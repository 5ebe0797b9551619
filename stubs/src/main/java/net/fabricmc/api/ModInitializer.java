// Stand-in for the Fabric loader's main entrypoint type (not part of the mod).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
