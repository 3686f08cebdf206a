package net.minecraft.util.math;

/** Stand-in for Minecraft's MathHelper: the long clamp. */
public class MathHelper {

    /** clamp */
    public static long func_226163_a_(long value, long min, long max) {
        return value < min ? min : Math.min(value, max);
    }
}
