package appeng.tile.networking;

import appeng.tile.grid.AENetworkPowerTileEntity;

import net.minecraft.tileentity.TileEntityType;

/** Stand-in for AE2's ME controller; it declares no getCapability of its own: the mod's mixin adds it. */
public class ControllerTileEntity extends AENetworkPowerTileEntity {

    public ControllerTileEntity(TileEntityType<?> type) {
        super(type);
    }
}
