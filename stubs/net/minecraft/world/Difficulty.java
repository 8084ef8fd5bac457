// Stand-in for Minecraft's world difficulty.
package net.minecraft.world;

public enum Difficulty {
    /**
     * These carry no numeric id, unlike Minecraft's.
     */
    PEACEFUL("peaceful"), EASY("easy"), NORMAL("normal"), HARD("hard");

    private final String key;

    Difficulty(String key) {
        this.key = key;
    }

    /** getKey */
    public String m_19036_() {
        return key;
    }
}
