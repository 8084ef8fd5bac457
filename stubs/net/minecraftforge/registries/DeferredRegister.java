// Stand-in for Forge's DeferredRegister: entries go into the registry when the mod bus fires
// registration.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modId;
    private final Map<ResourceLocation, Supplier<? extends T>> pending = new LinkedHashMap<>();

    private DeferredRegister(ForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(ForgeRegistry<T> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = new ResourceLocation(modId, name);
        // A repeated name silently replaces the earlier supplier here, while Forge's
        // DeferredRegister throws on a duplicate.
        pending.put(id, supplier);
        return new RegistryObject<>(registry, id);
    }

    public void register(IEventBus modBus) {
        modBus.register(this);
    }

    @SubscribeEvent
    public void onRegister(RegisterEvent event) {
        pending.forEach((id, supplier) -> registry.register(id, supplier.get()));
        pending.clear();
    }
}
