// Stand-in for Minecraft's vanilla attributes that the mod reads.
package net.minecraft.world.entity.ai.attributes;

/**
 * No value ranges, unlike Minecraft's.
 */
public final class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0);
    /** ARMOR */
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0);
    /** ARMOR_TOUGHNESS */
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness", 0.0);

    private Attributes() {}
}
