package appeng.core;

import appeng.api.storage.IStorageChannel;
import appeng.api.storage.channels.IFluidStorageChannel;
import appeng.api.storage.channels.IItemStorageChannel;
import appeng.util.item.ItemList;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for AE2's Api: the storage channels. */
public final class Api {

    private static final Api INSTANCE = new Api();

    private final Map<Class<?>, IStorageChannel<?>> channels = new HashMap<>();

    private Api() {
        channels.put(IItemStorageChannel.class, (IItemStorageChannel) ItemList::new);
        channels.put(IFluidStorageChannel.class, (IFluidStorageChannel) ItemList::new);
    }

    public static Api instance() {
        return INSTANCE;
    }

    /** AE2 hands a storage helper here; this stand-in serves the channels itself. */
    public Api storage() {
        return this;
    }

    public <C extends IStorageChannel<?>> C getStorageChannel(Class<C> type) {
        return type.cast(channels.get(type));
    }
}
