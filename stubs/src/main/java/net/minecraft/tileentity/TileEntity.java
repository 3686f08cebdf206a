package net.minecraft.tileentity;

import net.minecraft.util.Direction;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/** Stand-in for Minecraft's TileEntity with Forge's capability hooks. */
public abstract class TileEntity {

    private World world;

    public TileEntity(TileEntityType<?> type) {
    }

    /** getWorld; null until the tile is placed. */
    public World func_145831_w() {
        return world;
    }

    /** Host hook: places the tile in a world. */
    public void setWorld(World world) {
        this.world = world;
    }

    /** remove: Forge then drops the tile's capabilities. */
    public void func_145843_s() {
        invalidateCaps();
    }

    /** Forge's default: a plain tile offers no capability. */
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }

    /**
     * Empty here; Forge invalidates the attached capabilities.
     */
    protected void invalidateCaps() {
    }
}
