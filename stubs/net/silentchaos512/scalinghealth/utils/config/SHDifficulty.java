// Stand-in for Scaling Health's (scalinghealth) difficulty lookup: a player's difficulty level,
// with no source for a player whose level was never set.
package net.silentchaos512.scalinghealth.utils.config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.silentchaos512.scalinghealth.capability.IDifficultySource;

public final class SHDifficulty {
    private static final Map<UUID, Float> LEVELS = new HashMap<>();

    private SHDifficulty() {}

    public static IDifficultySource source(Player player) {
        Float level = LEVELS.get(player.m_20148_());
        return level == null ? null : () -> level;
    }

    public static void setDifficulty(Player player, float level) {
        LEVELS.put(player.m_20148_(), level);
    }
}
