// Stand-in for a Forge registry: entries by name, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    /** Host side: adds an entry; a name can be taken once. */
    public void register(ResourceLocation name, V value) {
        if (entries.putIfAbsent(name, value) != null) {
            throw new IllegalStateException("Duplicate registration of " + name);
        }
    }

    /** The entry under the name, or null. */
    public V getValue(ResourceLocation name) {
        return entries.get(name);
    }

    /** The name of an entry, or null. */
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : entries.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }

    public Collection<V> getValues() {
        return entries.values();
    }
}
