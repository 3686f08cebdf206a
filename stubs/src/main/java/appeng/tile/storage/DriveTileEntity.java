/*
 * AE2's drive is a tile with ten cell slots that reaches its network through a grid node. This
 * holds any number of cells and calls the storage cache directly.
 */
package appeng.tile.storage;

import appeng.api.networking.events.MENetworkCellArrayUpdate;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.cells.ICellProvider;
import appeng.api.storage.data.IAEStack;
import appeng.me.cache.GridStorageCache;
import appeng.me.helpers.BaseActionSource;
import appeng.me.storage.BasicCellInventory;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AE2's ME drive: cells that can be added and removed, each change told to its network. */
public class DriveTileEntity implements ICellProvider {

    private final GridStorageCache storage;
    private final List<BasicCellInventory<?>> cells = new ArrayList<>();

    public DriveTileEntity(GridStorageCache storage) {
        this.storage = storage;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IAEStack<T>> List<IMEInventory<T>> getCellArray(IStorageChannel<T> channel) {
        List<IMEInventory<T>> out = new ArrayList<>();
        for (BasicCellInventory<?> cell : cells) if (cell.getChannel() == channel) out.add((IMEInventory<T>) cell);
        return out;
    }

    public void addCell(BasicCellInventory<?> cell) {
        cells.add(cell);
        changed(cell);
    }

    public void removeCell(BasicCellInventory<?> cell) {
        cells.remove(cell);
        changed(cell);
    }

    /** The cell's contents appeared on or vanished from the network. */
    private <T extends IAEStack<T>> void changed(BasicCellInventory<T> cell) {
        storage.cellUpdate(new MENetworkCellArrayUpdate());
        storage.postAlterationOfStoredItems(cell.getChannel(), cell.getAvailableItems(cell.getChannel().createList()), new BaseActionSource());
    }
}
