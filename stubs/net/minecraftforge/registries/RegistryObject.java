// Stand-in for Forge's RegistryObject: a handle to an entry that exists once registration has run.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks Forge's getId and isPresent.
 */
public final class RegistryObject<T> {
    private final ForgeRegistry<? super T> registry;
    private final ResourceLocation id;

    RegistryObject(ForgeRegistry<? super T> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        Object value = registry.getValue(id);
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return (T) value;
    }
}
