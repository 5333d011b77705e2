package net.minecraft.util;

import java.util.ArrayList;

/**
 * Stand-in for Minecraft's list-backed deque: a plain collection in order.
 */
public class ArrayListDeque<T> extends ArrayList<T> {
}
