package net.minecraft.fluid;

/** Stand-in for Minecraft's Fluid: a name. */
public class Fluid {

    private final String name;

    public Fluid(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
