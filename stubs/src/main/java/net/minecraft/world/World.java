package net.minecraft.world;

/** Stand-in for Minecraft's World: which side it runs on. */
public class World {

    private final boolean remote;

    public World(boolean remote) {
        this.remote = remote;
    }

    /** isRemote: true on the client side. */
    public boolean func_201670_d() {
        return remote;
    }
}
