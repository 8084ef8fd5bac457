// Stand-in for HeroTime's (graveht) player properties: the index of the alien a player is, 0 when
// human.
package com.gravestone.graveht.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class HTPProperties {
    public static final PlayerIntProperty CURRENT_ALIEN = new PlayerIntProperty();

    private HTPProperties() {}

    public static final class PlayerIntProperty {
        private final Map<UUID, Integer> values = new HashMap<>();

        public int get(Player player) {
            return values.getOrDefault(player.m_20148_(), 0);
        }

        public void set(Player player, int value) {
            values.put(player.m_20148_(), value);
        }
    }
}
