package appeng.api.storage.data;

/** Stand-in for AE2's IItemList: stacks merged by what they hold. */
public interface IItemList<T extends IAEStack<T>> extends Iterable<T> {

    /** Adds {@code stack}'s amount to the entry for what it holds. */
    void add(T stack);

    /** The entry for what {@code stack} holds, or null. */
    T findPrecise(T stack);
}
