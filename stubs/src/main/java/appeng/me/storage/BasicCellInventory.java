/*
 * AE2 cells count bytes, charge overhead for each type and cap the number of types. This one
 * limits only the total units held, over any number of types.
 */
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.data.IAEStack;
import appeng.api.storage.data.IItemList;

/** Stand-in for AE2's storage cell: stacks of one channel up to a capacity in units (items or mB). */
public class BasicCellInventory<T extends IAEStack<T>> implements IMEInventory<T> {

    private final IStorageChannel<T> channel;
    private final long capacity;
    private final IItemList<T> stored;

    public BasicCellInventory(IStorageChannel<T> channel, long capacity) {
        this.channel = channel;
        this.capacity = capacity;
        this.stored = channel.createList();
    }

    public IStorageChannel<T> getChannel() {
        return channel;
    }

    @Override
    public T injectItems(T input, Actionable mode, IActionSource src) {
        long used = 0;
        for (T stack : stored) used += stack.getStackSize();
        long accepted = Math.min(capacity - used, input.getStackSize());
        if (accepted <= 0) return input;
        if (mode == Actionable.MODULATE) stored.add(input.copy().setStackSize(accepted));
        return accepted == input.getStackSize() ? null : input.copy().setStackSize(input.getStackSize() - accepted);
    }

    @Override
    public T extractItems(T request, Actionable mode, IActionSource src) {
        T held = stored.findPrecise(request);
        long moved = held == null ? 0 : Math.min(held.getStackSize(), request.getStackSize());
        if (moved <= 0) return null;
        if (mode == Actionable.MODULATE) held.setStackSize(held.getStackSize() - moved);
        return request.copy().setStackSize(moved);
    }

    @Override
    public IItemList<T> getAvailableItems(IItemList<T> out) {
        for (T stack : stored) out.add(stack);
        return out;
    }
}
