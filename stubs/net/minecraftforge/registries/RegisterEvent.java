// Stand-in for Forge's RegisterEvent: fired on the mod bus when registries take their entries.
package net.minecraftforge.registries;

/**
 * Empty here, unlike Forge's event, which offers register methods.
 */
public final class RegisterEvent {
}
