// Stand-in for Forge's ServerStartedEvent, posted once the server is up.
package net.minecraftforge.event.server;

/**
 * Carries no server, unlike Forge's.
 */
public final class ServerStartedEvent {
}
