// Stand-in for Forge's FMLPaths: folders under the game folder that the host chooses.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return gameDir.resolve(relative);
    }

    /** Host side: sets the game folder. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}
