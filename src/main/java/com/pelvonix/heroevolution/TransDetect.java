/*
 * Answers whether a player is transformed under any of the optional transformation mods, resolving
 * those mods' classes and methods by reflection so this code runs when they are absent. init
 * records which mod ids are loaded, resolves the HeroTime property and getter, and probes the
 * AlienEvo variants in the order Beta, Public, V2, selecting at most one through static flags and
 * Method fields. isTransformed runs init lazily, asks HeroTime first, then the selected AlienEvo
 * variant, and treats exceptions as a negative answer from that mod. All of this state is static
 * and shared by every caller.
 */
package com.pelvonix.heroevolution;

import java.lang.reflect.Method;
import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * Detects whether a player is transformed by one of the supported optional mods.
 * 
 * HeroTime (graveht): reads HTPProperties.CURRENT_ALIEN via reflection;
 *   a value of 1 or more means transformed.
 * 
 * AlienEvo (alienevo): three variants supported:
 *   Public: checks entity tag "AlienEvo.Transformation".
 *   Beta: uses AlienManager API (getInstance, all, hasSuperpower) via reflection.
 *   V2: uses OmnitrixPlayerData.getOmnitrixData(entity).isTransformed().
 */
public final class TransDetect {

    /**
     * Start from the loaded-mod checks in init and are cleared when reflective lookup fails, so
     * later calls skip that integration; the variant flags are set only when their variant is
     * selected.
     */
    private static boolean gravehtAvailable;
    private static boolean alienEvoAvailable;
    private static boolean alienEvoPublicAvailable;
    private static boolean alienEvoV2Available;

    private static Class<?> heroTimePropertiesClass;
    private static Object heroTimeCurrentAlienProperty;
    private static Method heroTimeGetMethod;

    private static Class<?> alienManagerClass;
    private static Method alienManagerGetInstance;
    private static Method alienManagerAll;
    private static Class<?> alienClass;
    private static Method alienId;
    private static Class<?> superpowerUtilClass;
    private static Method superpowerHasSuperpower;
    private static Class<?> omnitrixDataClass;
    private static Method omnitrixDataGet;
    private static Method omnitrixDataIsTransformed;

    /**
     * Set before any lookup, so the probes run at most once even if a lookup throws.
     */
    private static boolean initAttempted;

    private TransDetect() {}

    /**
     * Resolves the optional mod integrations once; also called on first use.
     */
    public static void init() {
        if (initAttempted) return;
        initAttempted = true;

        gravehtAvailable = ModList.get().isLoaded("graveht");
        alienEvoAvailable = ModList.get().isLoaded("alienevo");

        if (gravehtAvailable) initHeroTime();
        if (alienEvoAvailable) initAlienEvo();
    }

    private static void initHeroTime() {
        if (!gravehtAvailable) return;
        try {
            heroTimePropertiesClass = Class.forName("com.gravestone.graveht.util.HTPProperties");
            heroTimeCurrentAlienProperty = heroTimePropertiesClass.getField("CURRENT_ALIEN").get(null);
            // findMethod accepts any get whose single parameter type can take a Player, such as
            // get(Entity) or get(Object); a null result is caught later by the null check in
            // isTransformed.
            heroTimeGetMethod = findMethod(heroTimeCurrentAlienProperty.getClass(), "get", Player.class);
        } catch (Exception e) {
            // Covers a missing class or field, and a null field value, where getClass throws
            // NullPointerException; HeroTime checks are then disabled.
            gravehtAvailable = false;
        }
    }

    private static void initAlienEvo() {
        if (!alienEvoAvailable) return;
        // Beta is tried first because the Public test only passes when AlienManager is absent; V2
        // is the fallback, and if nothing matches all AlienEvo checks are turned off.
        if (initAlienEvoBeta()) return;
        if (initAlienEvoPublic()) {
            alienEvoPublicAvailable = true;
            return;
        }
        if (initAlienEvoV2()) return;
        alienEvoAvailable = false;
    }

    /** Public AlienEvo: AlienHandler with no AlienManager. Transformation is via entity tag. */
    private static boolean initAlienEvoPublic() {
        // For example, AlienHandler present and AlienManager missing gives true; both present
        // gives false.
        return classExists("net.habb.alienevo.aliens.AlienHandler")
                && !classExists("net.habb.alienevo.aliens.provider.AlienManager");
    }

    private static boolean initAlienEvoBeta() {
        try {
            alienManagerClass = Class.forName("net.habb.alienevo.aliens.provider.AlienManager");
            alienManagerGetInstance = findMethod(alienManagerClass, "getInstance", Level.class);
            alienManagerAll = findMethod(alienManagerClass, "all");
            alienClass = Class.forName("net.habb.alienevo.aliens.provider.Alien");
            alienId = findMethod(alienClass, "id");
            superpowerUtilClass = Class.forName("net.threetag.palladium.power.SuperpowerUtil");
            superpowerHasSuperpower = findMethod(superpowerUtilClass, "hasSuperpower", Player.class, ResourceLocation.class);
            // A missing class throws and is caught, while a missing method makes findMethod return
            // null, so either case yields false.
            return alienManagerGetInstance != null && alienManagerAll != null && alienId != null && superpowerHasSuperpower != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean initAlienEvoV2() {
        try {
            omnitrixDataClass = Class.forName("net.habb.alienevo.omnitrix.provider.OmnitrixPlayerData");
            omnitrixDataGet = findMethod(omnitrixDataClass, "getOmnitrixData", Entity.class);
            omnitrixDataIsTransformed = findMethod(omnitrixDataClass, "isTransformed");
            boolean ok = omnitrixDataGet != null && omnitrixDataIsTransformed != null;
            // Only a complete V2 lookup selects V2; a missing isTransformed method leaves the flag
            // false.
            if (ok) alienEvoV2Available = true;
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean classExists(String name) {
        try {
            // Passing false loads without running static initializers; LinkageError is caught
            // because a class can exist yet fail to link.
            Class.forName(name, false, TransDetect.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Returns the first public method, inherited ones included, with the given name and parameter
     * count whose parameters each accept the given type, with a null entry acting as a wildcard;
     * findMethod(c, "all") matches only a zero-argument all(), and which overload wins follows
     * getMethods order.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        for (Method m : clazz.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != params.length) continue;
            Class<?>[] types = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < params.length; i++) {
                if (params[i] != null && !types[i].isAssignableFrom(params[i])) {
                    ok = false;
                    break;
                }
            }
            if (ok) return m;
        }
        return null;
    }

    /**
     * Returns true if the player is currently transformed according to any supported mod.
     */
    public static boolean isTransformed(Player player) {
        if (!initAttempted) init();

        // A HeroTime true returns at once; false or an exception falls through to AlienEvo.
        if (gravehtAvailable && heroTimeCurrentAlienProperty != null && heroTimeGetMethod != null) {
            try {
                if (heroTimeIsTransformed(player)) return true;
            } catch (Exception e) { }
        }
        if (alienEvoAvailable) {
            try {
                // Only one AlienEvo variant is consulted and its answer is final; Beta is the
                // default when neither other flag was set.
                if (alienEvoPublicAvailable) return alienEvoPublicIsTransformed(player);
                if (alienEvoV2Available) return alienEvoV2IsTransformed(player);
                return alienEvoBetaIsTransformed(player);
            } catch (Exception e) { }
        }
        return false;
    }

    private static boolean heroTimeIsTransformed(Player player) throws Exception {
        Object value = heroTimeGetMethod.invoke(heroTimeCurrentAlienProperty, player);
        // Null or non-numeric values count as not transformed; 0 gives false, 1 or 3 gives true,
        // and 1.5 truncates to 1 and gives true.
        return value instanceof Number n && n.intValue() >= 1;
    }

    /** Public AlienEvo: transformation is stored in an entity tag. */
    private static boolean alienEvoPublicIsTransformed(Player player) {
        return player.m_19880_().contains("AlienEvo.Transformation");
    }

    private static boolean alienEvoBetaIsTransformed(Player player) throws Exception {
        // Null Method fields mean the Beta lookup did not complete, so no reflective call is
        // attempted.
        if (alienId == null || superpowerHasSuperpower == null) return false;
        Level level = player.m_9236_();
        if (level == null) return false;

        Object manager = alienManagerGetInstance.invoke(null, level);
        if (manager == null) return false;
        Object all = alienManagerAll.invoke(manager);
        // Any non-Collection result, null included, leaves no aliens to check.
        if (!(all instanceof Collection)) return false;
        @SuppressWarnings("unchecked")
        Collection<Object> aliens = (Collection<Object>) all;

        // The player is transformed as soon as Palladium's hasSuperpower reports true for any
        // alien's id; null aliens and ids that are not ResourceLocation are skipped.
        for (Object alien : aliens) {
            if (alien == null) continue;
            Object id = alienId.invoke(alien);
            if (!(id instanceof ResourceLocation)) continue;
            Object result = superpowerHasSuperpower.invoke(null, player, id);
            // Compared by value, since reflection may box a new Boolean; a null result counts as
            // false.
            if (Boolean.TRUE.equals(result)) return true;
        }
        return false;
    }

    private static boolean alienEvoV2IsTransformed(Player player) throws Exception {
        if (omnitrixDataGet == null || omnitrixDataIsTransformed == null) return false;
        // getOmnitrixData is invoked statically with the player; null data means no Omnitrix
        // state, so false.
        Object data = omnitrixDataGet.invoke(null, player);
        if (data == null) return false;
        Object result = omnitrixDataIsTransformed.invoke(data);
        // Compared by value, since reflection may box a new Boolean; a null result counts as false.
        return Boolean.TRUE.equals(result);
    }
}
