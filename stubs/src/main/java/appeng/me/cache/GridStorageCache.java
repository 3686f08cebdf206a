package appeng.me.cache;

import appeng.api.networking.events.MENetworkCellArrayUpdate;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageGrid;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.IMEMonitor;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.cells.ICellProvider;
import appeng.api.storage.data.IAEStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for AE2's GridStorageCache: a network's cell providers and a network monitor a channel. */
public class GridStorageCache implements IStorageGrid {

    private final List<ICellProvider> providers = new ArrayList<>();
    private final Map<IStorageChannel<?>, NetworkMonitor<?>> monitors = new HashMap<>();

    /**
     * Unlike AE2, adding or removing a provider posts no change of its cells' contents.
     */
    public void registerCellProvider(ICellProvider provider) {
        providers.add(provider);
    }

    public void unregisterCellProvider(ICellProvider provider) {
        providers.remove(provider);
    }

    /** A provider's cells changed; the monitors read the cells as they are, so nothing is rebuilt. */
    public void cellUpdate(MENetworkCellArrayUpdate event) {
    }

    /** Tells the network's watchers that stored contents changed by a route other than the monitors. */
    public void postAlterationOfStoredItems(IStorageChannel<?> channel, Iterable<? extends IAEStack<?>> input, IActionSource src) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IAEStack<T>> IMEMonitor<T> getInventory(IStorageChannel<T> channel) {
        return (IMEMonitor<T>) monitors.computeIfAbsent(channel, c -> new NetworkMonitor<>(this, channel));
    }

    /** The cells of {@code channel} in all providers, in order. */
    <T extends IAEStack<T>> List<IMEInventory<T>> getCells(IStorageChannel<T> channel) {
        List<IMEInventory<T>> cells = new ArrayList<>();
        for (ICellProvider provider : providers) cells.addAll(provider.getCellArray(channel));
        return cells;
    }
}
