package net.minecraft.util;

/** Stand-in for Minecraft's Direction: the side a capability is asked from. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
