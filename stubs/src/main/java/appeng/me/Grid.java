package appeng.me;

import appeng.api.networking.IGrid;
import appeng.me.cache.GridStorageCache;

/** Stand-in for AE2's Grid: one network, whose one cache is its storage. */
public class Grid implements IGrid {

    private final GridStorageCache storage = new GridStorageCache();

    @Override
    public <C> C getCache(Class<C> type) {
        // Every type gets the storage cache; AE2's Grid keeps a cache per type.
        return type.cast(storage);
    }
}
