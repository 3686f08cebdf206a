package net.minecraft.tileentity;

/** Stand-in for Minecraft's TileEntityType: the kind of a tile, passed to its constructor. */
public class TileEntityType<T extends TileEntity> {
}
