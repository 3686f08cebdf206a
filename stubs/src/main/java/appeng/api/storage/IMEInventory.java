package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.data.IAEStack;
import appeng.api.storage.data.IItemList;

/** Stand-in for AE2's IMEInventory: stacks of one channel that can be inserted and extracted. */
public interface IMEInventory<T extends IAEStack<T>> {

    /** Returns what was not inserted, or null when all went in. */
    T injectItems(T input, Actionable mode, IActionSource src);

    /** Returns what was extracted, or null when nothing was. */
    T extractItems(T request, Actionable mode, IActionSource src);

    /** Adds the stacks held to {@code out} and returns it. */
    IItemList<T> getAvailableItems(IItemList<T> out);
}
