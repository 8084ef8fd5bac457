// Stand-in for AlienEvo's (alienevo) per-player Omnitrix data: installed modules, whether an
// Omnitrix is equipped and whether the player is transformed.
package net.habb.alienevo.omnitrix.provider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class OmnitrixPlayerData {
    private static final Map<UUID, OmnitrixPlayerData> DATA = new HashMap<>();

    private final Set<ResourceLocation> modules = new HashSet<>();
    private boolean omnitrixEquipped;
    private boolean transformed;

    public static OmnitrixPlayerData getOmnitrixData(Entity entity) {
        return DATA.computeIfAbsent(entity.m_20148_(), id -> new OmnitrixPlayerData());
    }

    public boolean hasModule(ResourceLocation moduleId) {
        return modules.contains(moduleId);
    }

    public boolean hasOmnitrixEquipped() {
        return omnitrixEquipped;
    }

    public boolean isTransformed() {
        return transformed;
    }

    public void installModule(ResourceLocation moduleId) {
        modules.add(moduleId);
    }

    public void removeModule(ResourceLocation moduleId) {
        modules.remove(moduleId);
    }

    public void setOmnitrixEquipped(boolean equipped) {
        omnitrixEquipped = equipped;
    }

    public void setTransformed(boolean value) {
        transformed = value;
    }
}
