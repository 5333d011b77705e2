package net.fabricmc.dcchp;

import net.fabricmc.api.ModInitializer;

/**
 * Entry point does nothing; history handling lives in the config class and mixins.
 */
public class DCCHP implements ModInitializer {
	public void onInitialize() {
		// Nothing to do here for now.
	}
}
