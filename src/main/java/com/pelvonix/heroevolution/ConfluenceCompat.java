/*
 * Looks up attributes by name in the Forge attribute registry under the confluence_magic_lib
 * namespace and caches each result. If neither Confluence mod id is loaded, every lookup returns
 * null.
 */
package com.pelvonix.heroevolution;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class ConfluenceCompat {

    /**
     * Registry paths without a namespace, in the form that attribute(String) expects.
     */
    public static final String[] ATTRIBUTE_NAMES = {
            "generic.critical_chance",
            "generic.ranged_velocity",
            "generic.ranged_damage",
            "generic.dodge_chance",
            "player.aggro",
            "generic.magic_damage",
            "generic.armor_penetration",
            "player.pickup_range",
            "player.minion_capacity",
            "player.sentry_capacity",
            "player.summon_damage",
            "player.summon_knockback",
            "player.whip_range",
            "player.mark_damage",
            "player.mob_spawn_speed_multiplier",
            "player.mob_spawn_count_multiplier"
    };

    // Either mod id enables the compat; attributes are looked up under `confluence_magic_lib`.
    private static boolean available = ModList.get().isLoaded("confluence")
            || ModList.get().isLoaded("confluence_magic_lib");

    /**
     * computeIfAbsent does not store a null result, so a name missing from the registry is looked
     * up again on every call.
     */
    private static final Map<String, Attribute> CACHE = new HashMap<>();

    private ConfluenceCompat() {}

    public static Attribute attribute(String name) {
        if (!available) return null;
        return CACHE.computeIfAbsent(name, ConfluenceCompat::lookup);
    }

    private static Attribute lookup(String name) {
        // For example, "player.aggro" resolves to confluence_magic_lib:player.aggro.
        return ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("confluence_magic_lib", name));
    }
}
