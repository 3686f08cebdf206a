package appeng.api.networking;

/** Stand-in for AE2's IGridNode: a tile's link to its network, which has no grid while the network forms. */
public interface IGridNode {

    IGrid getGrid();
}
