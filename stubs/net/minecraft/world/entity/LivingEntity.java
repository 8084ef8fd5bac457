// Stand-in for Minecraft's LivingEntity: an instance of every registered attribute, and health
// kept within 0 and the max-health attribute's value when set.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;

    public LivingEntity(Level level) {
        super(level);
        // Each attribute registered before construction gets an instance here, while in Minecraft
        // only those of the entity type's attribute supplier do.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        health = m_21233_();
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** setHealth */
    public void m_21153_(float value) {
        health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) m_21051_(Attributes.f_22276_).m_22135_();
    }
}
