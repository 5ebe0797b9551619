// Stand-in for Fabric API's server lifecycle events (not part of the mod); the host fires them.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /** Before any level exists. */
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(l -> s -> l.forEach(h -> h.onServerStarting(s)));
    /** After the levels exist. */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(l -> s -> l.forEach(h -> h.onServerStarted(s)));
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(l -> s -> l.forEach(h -> h.onServerStopping(s)));
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(l -> s -> l.forEach(h -> h.onServerStopped(s)));

    public interface ServerStarting { void onServerStarting(MinecraftServer server); }
    public interface ServerStarted { void onServerStarted(MinecraftServer server); }
    public interface ServerStopping { void onServerStopping(MinecraftServer server); }
    public interface ServerStopped { void onServerStopped(MinecraftServer server); }
}
