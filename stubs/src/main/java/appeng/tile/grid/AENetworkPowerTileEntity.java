package appeng.tile.grid;

import appeng.api.networking.IGridNode;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;

/** Stand-in for AE2's powered network tile: a tile with a grid node. */
public abstract class AENetworkPowerTileEntity extends TileEntity {

    private IGridNode node;

    public AENetworkPowerTileEntity(TileEntityType<?> type) {
        super(type);
    }

    /** The tile's node, or null while it has none. */
    public IGridNode getActionableNode() {
        return node;
    }

    /** Host hook: links the tile to a node. */
    public void setActionableNode(IGridNode node) {
        this.node = node;
    }
}
