// Stand-in for Iron's Spellbooks (irons_spellbooks): registers its player attributes.
package ironsspellbooks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public final class SpellAttributes {
    private static final String[] NAMES = {
            "max_mana", "mana_regen", "cooldown_reduction", "spell_power", "spell_resist",
            "cast_time_reduction", "summon_damage", "fire_spell_power", "ice_spell_power",
            "lightning_spell_power", "holy_spell_power", "ender_spell_power", "blood_spell_power",
            "evocation_spell_power", "nature_spell_power", "eldritch_spell_power", "fire_magic_resist",
            "ice_magic_resist", "lightning_magic_resist", "holy_magic_resist", "ender_magic_resist",
            "blood_magic_resist", "evocation_magic_resist", "nature_magic_resist", "eldritch_magic_resist"
    };

    private SpellAttributes() {}

    public static void register() {
        for (String name : NAMES) {
            // Each attribute gets only a default here, while Iron's Spellbooks registers ranged
            // attributes with lower and upper bounds.
            double defaultValue = "max_mana".equals(name) ? 100.0 : 1.0;
            ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("irons_spellbooks", name),
                    new Attribute("attribute.irons_spellbooks." + name, defaultValue));
        }
    }
}
