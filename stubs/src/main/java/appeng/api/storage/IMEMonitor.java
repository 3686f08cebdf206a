package appeng.api.storage;

import appeng.api.storage.data.IAEStack;

/** Stand-in for AE2's IMEMonitor: a network's inventory of one channel. */
public interface IMEMonitor<T extends IAEStack<T>> extends IMEInventory<T> {
}
