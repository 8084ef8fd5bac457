/*
 * Looks up attributes in the irons_spellbooks namespace and returns null for every request when
 * that mod is not loaded. Results are cached by name, and ATTRIBUTE_NAMES also seeds the
 * per-attribute multiplier keys in HEConfig.
 */
package com.pelvonix.heroevolution;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class ISCompat {

    public static final String[] ATTRIBUTE_NAMES = {
            "max_mana", "mana_regen", "cooldown_reduction", "spell_power", "spell_resist",
            "cast_time_reduction", "summon_damage",
            "fire_spell_power", "ice_spell_power", "lightning_spell_power", "holy_spell_power",
            "ender_spell_power", "blood_spell_power", "evocation_spell_power", "nature_spell_power",
            "eldritch_spell_power",
            "fire_magic_resist", "ice_magic_resist", "lightning_magic_resist", "holy_magic_resist",
            "ender_magic_resist", "blood_magic_resist", "evocation_magic_resist", "nature_magic_resist",
            "eldritch_magic_resist"
    };

    /**
     * Checked once, when the class loads.
     */
    private static boolean available = ModList.get().isLoaded("irons_spellbooks");
    private static final Map<String, Attribute> CACHE = new HashMap<>();

    private ISCompat() {}

    public static Attribute maxMana() {
        return attribute("max_mana");
    }

    public static Attribute manaRegen() {
        return attribute("mana_regen");
    }

    public static Attribute attribute(String name) {
        if (!available) return null;
        // HashMap.computeIfAbsent stores nothing when lookup returns null, so a name with no
        // registered attribute is looked up again on every call.
        return CACHE.computeIfAbsent(name, ISCompat::lookup);
    }

    private static Attribute lookup(String name) {
        return ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("irons_spellbooks", name));
    }
}
