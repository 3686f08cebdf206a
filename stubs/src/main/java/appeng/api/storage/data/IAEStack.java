package appeng.api.storage.data;

/** Stand-in for AE2's IAEStack: a stack with a long amount. */
public interface IAEStack<T extends IAEStack<T>> {

    long getStackSize();

    T setStackSize(long size);

    T copy();
}
