// Stand-in for Forge's event bus interface.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /**
     * Subscribes the @SubscribeEvent methods of a target: the static ones of a class, the instance
     * ones of an object. A target already registered is ignored.
     */
    void register(Object target);

    /** Calls each listener whose parameter type accepts the event, in the order they registered. */
    void post(Object event);
}
