package appeng.api.storage.channels;

import appeng.api.storage.IStorageChannel;
import appeng.api.storage.data.IAEFluidStack;

/** Stand-in for AE2's fluid channel. */
public interface IFluidStorageChannel extends IStorageChannel<IAEFluidStack> {
}
