// Stand-in for Minecraft's CompoundTag: named values; a missing key reads as false, 0 or "".
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    /** getFloat */
    public float m_128457_(String key) {
        return values.get(key) instanceof Float f ? f : 0.0F;
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    /** getInt */
    public int m_128451_(String key) {
        // A value stored as a float or boolean reads as 0 here, while Minecraft's getInt converts
        // any numeric tag.
        return values.get(key) instanceof Integer i ? i : 0;
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }
}
