package net.minecraft.client;

/**
 * Stand-in for Minecraft's client; the mod only names it.
 */
public class Minecraft {
}
