package appeng.util.item;

import appeng.api.storage.data.IAEStack;

/** Stand-in for AE2's AEStack: what a stack holds and its amount; equal and hashed by what it holds alone. */
public abstract class AEStack<T extends IAEStack<T>> implements IAEStack<T> {

    private final Object definition;
    private long stackSize;

    protected AEStack(Object definition, long stackSize) {
        this.definition = definition;
        this.stackSize = stackSize;
    }

    @Override
    public long getStackSize() {
        return stackSize;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T setStackSize(long size) {
        this.stackSize = size;
        return (T) this;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((AEStack<?>) other).definition.equals(definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    @Override
    public String toString() {
        return definition.toString();
    }
}
