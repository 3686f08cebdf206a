package appeng.api.storage;

import appeng.api.storage.data.IAEStack;
import appeng.api.storage.data.IItemList;

/** Stand-in for AE2's IStorageChannel: one kind of stack (items or fluids). */
public interface IStorageChannel<T extends IAEStack<T>> {

    IItemList<T> createList();
}
