package appeng.api.storage.channels;

import appeng.api.storage.IStorageChannel;
import appeng.api.storage.data.IAEItemStack;

/** Stand-in for AE2's item channel. */
public interface IItemStorageChannel extends IStorageChannel<IAEItemStack> {
}
