/*
 * Reads the cells again on every call and fills them in list order. Unlike AE2's NetworkMonitor,
 * it keeps no cached list and notifies no listeners when contents change.
 */
package appeng.me.cache;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.IMEMonitor;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.data.IAEStack;
import appeng.api.storage.data.IItemList;

/** Stand-in for AE2's NetworkMonitor: one channel of a network, spread over its cells. */
public class NetworkMonitor<T extends IAEStack<T>> implements IMEMonitor<T> {

    private final GridStorageCache myGridCache;
    private final IStorageChannel<T> myChannel;

    public NetworkMonitor(GridStorageCache myGridCache, IStorageChannel<T> myChannel) {
        this.myGridCache = myGridCache;
        this.myChannel = myChannel;
    }

    @Override
    public T injectItems(T input, Actionable mode, IActionSource src) {
        T left = input;
        for (IMEInventory<T> cell : myGridCache.getCells(myChannel))
            if (left != null) left = cell.injectItems(left, mode, src);
        return left;
    }

    @Override
    public T extractItems(T request, Actionable mode, IActionSource src) {
        long moved = 0;
        for (IMEInventory<T> cell : myGridCache.getCells(myChannel)) {
            if (moved == request.getStackSize()) break;
            T got = cell.extractItems(request.copy().setStackSize(request.getStackSize() - moved), mode, src);
            if (got != null) moved += got.getStackSize();
        }
        return moved > 0 ? request.copy().setStackSize(moved) : null;
    }

    @Override
    public IItemList<T> getAvailableItems(IItemList<T> out) {
        for (IMEInventory<T> cell : myGridCache.getCells(myChannel)) cell.getAvailableItems(out);
        return out;
    }
}
