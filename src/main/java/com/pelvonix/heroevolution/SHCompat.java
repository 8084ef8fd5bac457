package com.pelvonix.heroevolution;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Reflective bridge to Scaling Health, so HE has no compile-time dependency
 * on Scaling Health's API.
 *
 * HE needs one thing from SH: a player's current difficulty level, used to
 * resolve the armor cap tier.
 */
public final class SHCompat {

    /**
     * Computed once at class load; when false every query returns the "not detected" answer
     * without attempting reflection.
     */
    private static boolean available = ModList.get().isLoaded("scalinghealth");
    private static boolean initAttempted = false;
    private static boolean apiReady = false;

    private static Class<?> shDifficultyClass;
    private static Method sourceMethod;

    private static Class<?> idifficultySourceClass;
    private static Method getDifficultyMethod;


    private SHCompat() {}

    // ──────────────────────────────────────────────
    // Reflection init
    // ──────────────────────────────────────────────

    /**
     * Safe to call multiple times (no-op after first attempt — the flag is
     * set regardless of outcome, so a failed reflective lookup is not
     * retried on every call).
     */
    public static void init() {
        if (!available || initAttempted) return;
        // Set before the lookups so an exception part-way through still counts as the one attempt.
        initAttempted = true;

        try {
            // SHDifficulty.source(Player) -> IDifficultySource
            shDifficultyClass = Class.forName("net.silentchaos512.scalinghealth.utils.config.SHDifficulty");
            sourceMethod = findMethod(shDifficultyClass, "source", Player.class);

            // IDifficultySource.getDifficulty() -> number
            idifficultySourceClass = Class.forName("net.silentchaos512.scalinghealth.capability.IDifficultySource");
            getDifficultyMethod = findMethod(idifficultySourceClass, "getDifficulty");

            // apiReady stays false unless both methods resolved, so isDetected never reports a
            // half-found API.
            if (sourceMethod != null && getDifficultyMethod != null) apiReady = true;
        } catch (Exception ignored) {
            // Treated as a detection failure — SH is then reported as not detected.
        }
    }

    /** Finds a public method by name whose parameters accept the given types (null = any). */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        for (Method m : clazz.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != params.length) continue;
            boolean ok = true;
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < params.length; i++) {
                // A null entry matches any parameter type; otherwise the declared type must accept
                // the given one, so a method taking a supertype of Player also matches.
                if (params[i] != null && !types[i].isAssignableFrom(params[i])) {
                    ok = false;
                    break;
                }
            }
            // The first match in getMethods() order wins; that order is unspecified, so overloads
            // with the same arity and compatible types are resolved arbitrarily.
            if (ok) return m;
        }
        return null;
    }

    // ──────────────────────────────────────────────
    // Public query API
    // ──────────────────────────────────────────────

    public static boolean isDetected() {
        if (!available) return false;
        if (!initAttempted) init();
        return apiReady && sourceMethod != null && getDifficultyMethod != null;
    }

    public static double getDifficulty(Player player) {
        // -1.0 is the sentinel for every failure path: not detected, null source, non-numeric
        // result or an invocation exception.
        if (!isDetected()) return -1.0;
        try {
            // source is invoked with a null receiver, so it must be static.
            Object source = sourceMethod.invoke(null, player);
            if (source == null) return -1.0;
            Object value = getDifficultyMethod.invoke(source);
            return value instanceof Number n ? n.doubleValue() : -1.0;
        } catch (Exception ignored) {
            return -1.0;
        }
    }
}
