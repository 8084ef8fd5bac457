// Stand-in for Confluence (confluence, confluence_magic_lib): registers its player attributes.
package confluence;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public final class ConfluenceAttributes {
    private static final String[] NAMES = {
            "generic.critical_chance", "generic.ranged_velocity", "generic.ranged_damage",
            "generic.dodge_chance", "player.aggro", "generic.magic_damage", "generic.armor_penetration",
            "player.pickup_range", "player.minion_capacity", "player.sentry_capacity",
            "player.summon_damage", "player.summon_knockback", "player.whip_range", "player.mark_damage",
            "player.mob_spawn_speed_multiplier", "player.mob_spawn_count_multiplier"
    };

    private ConfluenceAttributes() {}

    public static void register() {
        for (String name : NAMES) {
            ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("confluence_magic_lib", name),
                    new Attribute("attribute.confluence_magic_lib." + name, 1.0));
        }
    }
}
