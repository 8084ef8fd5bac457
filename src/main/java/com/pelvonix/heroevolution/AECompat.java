package com.pelvonix.heroevolution;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * The scaling upgrade trees are gated behind installable Omnitrix modules
 * (heroevolution:scaling and heroevolution:evolved_scaling).
 *
 * This class holds all reflection logic so the rest of HeroEvolution stays
 * link-safe when AlienEvo is absent.
 */
public final class AECompat {

    /** The module that unlocks the base Prototype scaling upgrade tree. */
    public static final ResourceLocation PROTOTYPE_MODULE_ID = new ResourceLocation("heroevolution", "scaling");

    /** The module that unlocks the full Evolved scaling upgrade tree. */
    public static final ResourceLocation EVOLVED_MODULE_ID = new ResourceLocation("heroevolution", "evolved_scaling");

    /** Mod id of the optional stats fix mod. */
    public static final String STATS_FIX_MOD_ID = "alienevostatsfix";

    // -------------------------------------------------------------------------
    // Scaling tier — which path the player is permitted to buy.
    // -------------------------------------------------------------------------

    public enum ScalingPreset {
        /** No scaling module installed. */
        NONE,
        /** Player carries heroevolution:scaling — Prototype paths only. */
        PROTOTYPE,
        /** Player carries heroevolution:evolved_scaling — full Evolved paths. */
        EVOLVED,
    }

    // -------------------------------------------------------------------------

    /** True when AlienEvo is present at runtime. */
    private static boolean available = ModList.get().isLoaded("alienevo");

    /**
     * Read once when the class loads, since the set of loaded mods does not change while the game
     * runs.
     */
    private static boolean statsFixLoaded = ModList.get().isLoaded(STATS_FIX_MOD_ID);

    /**
     * init runs its lookups at most once, so a failed resolution is never retried and apiReady
     * stays false for the rest of the session.
     */
    private static boolean initAttempted = false;
    private static boolean apiReady = false;
    private static Class<?> omnitrixDataClass;
    private static Method getOmnitrixDataMethod;
    private static Method hasModuleMethod;
    private static Method hasOmnitrixEquippedMethod;

    private AECompat() {}

    /**
     * Resolves AlienEvo classes and methods via reflection.
     * Called lazily from isDetected (idempotent via initAttempted flag).
     */
    public static void init() {
        if (!available || initAttempted) return;
        // The flag is set before any reflective call, so an exception partway through still counts
        // as the one attempt.
        initAttempted = true;

        try {
            omnitrixDataClass = Class.forName("net.habb.alienevo.omnitrix.provider.OmnitrixPlayerData");
            getOmnitrixDataMethod = findMethod(omnitrixDataClass, "getOmnitrixData", Entity.class);
            hasModuleMethod = findMethod(omnitrixDataClass, "hasModule", ResourceLocation.class);
            hasOmnitrixEquippedMethod = findMethod(omnitrixDataClass, "hasOmnitrixEquipped");

            // hasOmnitrixEquipped is optional; only the two methods that module checks need decide
            // whether apiReady is set.
            if (getOmnitrixDataMethod == null || hasModuleMethod == null) return;
            apiReady = true;

        } catch (Exception e) {
            // Absorb: reflection failure means the game always sees full Evolved (safe fallback).
        }
    }

    /**
     * Matches on name and parameter count, then requires each declared parameter to accept the
     * requested type. A null entry in params matches any type. Searches public methods, inherited
     * ones included, and returns the first match or null.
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

    // -------------------------------------------------------------------------
    // Detection
    // -------------------------------------------------------------------------

    public static boolean statsFixDetected() {
        return statsFixLoaded;
    }

    /** True when AlienEvo is installed and its API method was successfully resolved. */
    public static boolean isDetected() {
        // Makes sure init has run before apiReady is read. When AlienEvo is absent, init returns
        // at once and apiReady stays false.
        if (!available || !initAttempted) init();
        return apiReady && getOmnitrixDataMethod != null && hasModuleMethod != null;
    }

    /**
     * Which scaling tier the player is configured to see.
     * Checked in order from most powerful: evolved → prototype → none.
     * When HEConfig.reqAEModule is false or AlienEvo is not detected, always returns EVOLVED.
     */
    public static ScalingPreset scalingPreset(Player player) {
        // With the requirement switched off or the API unresolved, every player gets the full tree
        // instead of being locked out.
        if (!HEConfig.reqAEModule() || !isDetected()) return ScalingPreset.EVOLVED;
        // Evolved is checked first, so a player carrying both modules gets EVOLVED.
        if (hasModule(player, EVOLVED_MODULE_ID)) return ScalingPreset.EVOLVED;
        if (hasModule(player, PROTOTYPE_MODULE_ID)) return ScalingPreset.PROTOTYPE;
        return ScalingPreset.NONE;
    }

    /** Installed scaling module with the highest tier, or {@code null} when none is installed or AlienEvo is absent. */
    public static ResourceLocation equippedScalingModule(Player player) {
        // Unlike scalingPreset, this ignores the config and returns null whenever the API is
        // unresolved, because hasModule then returns false.
        if (hasModule(player, EVOLVED_MODULE_ID)) return EVOLVED_MODULE_ID;
        if (hasModule(player, PROTOTYPE_MODULE_ID)) return PROTOTYPE_MODULE_ID;
        return null;
    }

    /**
     * Returns {@code true} if the given player has the specified AlienEvo module equipped;
     * {@code false} when AlienEvo is absent or the lookup fails.
     */
    public static boolean hasModule(Player player, ResourceLocation moduleId) {
        if (!isDetected()) return false;
        if (moduleId == null) return false;
        try {
            // getOmnitrixData is called as a static method, so the receiver is null and the player
            // is the argument.
            Object data = getOmnitrixDataMethod.invoke(null, player);
            if (data == null) return false;
            Object result = hasModuleMethod.invoke(data, moduleId);
            // Compared by value, since reflection may box a new Boolean: false, null or a
            // non-Boolean result all give false.
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Convenience: checks whether any Omnitrix is equipped on the player.
     */
    public static boolean hasOmnitrixEquipped(Player player) {
        // This does not trigger init. Until something has called isDetected, apiReady is false and
        // this returns false.
        if (!apiReady || hasOmnitrixEquippedMethod == null) return false;
        try {
            Object data = getOmnitrixDataMethod.invoke(null, player);
            if (data == null) return false;
            Object result = hasOmnitrixEquippedMethod.invoke(data);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            return false;
        }
    }
}
