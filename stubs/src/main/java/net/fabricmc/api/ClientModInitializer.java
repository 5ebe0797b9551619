// Stand-in for the Fabric loader's client entrypoint type (not part of the mod).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
