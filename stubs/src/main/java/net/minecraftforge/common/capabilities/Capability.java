package net.minecraftforge.common.capabilities;

/** Stand-in for Forge's Capability: a key that tiles are asked for by identity. */
public class Capability<T> {
}
