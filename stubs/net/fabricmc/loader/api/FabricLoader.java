package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader's API: only the config folder, in the game directory, which is the working
 * directory unless the property fabric.gameDir names another.
 */
public class FabricLoader {
	public static FabricLoader getInstance() {
		return new FabricLoader();
	}

	public Path getConfigDir() {
		return Path.of(System.getProperty("fabric.gameDir", ""), "config");
	}
}
