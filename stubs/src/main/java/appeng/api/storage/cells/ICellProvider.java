package appeng.api.storage.cells;

import appeng.api.storage.IMEInventory;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.data.IAEStack;

import java.util.List;

/** Stand-in for AE2's ICellProvider: a machine holding storage cells, such as a drive. */
public interface ICellProvider {

    <T extends IAEStack<T>> List<IMEInventory<T>> getCellArray(IStorageChannel<T> channel);
}
