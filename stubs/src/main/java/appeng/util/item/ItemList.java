package appeng.util.item;

import appeng.api.storage.data.IAEStack;
import appeng.api.storage.data.IItemList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for AE2's item list, used for both channels; entries keep their order and may reach zero. */
public class ItemList<T extends IAEStack<T>> implements IItemList<T> {

    private final Map<T, T> entries = new LinkedHashMap<>();

    @Override
    public void add(T stack) {
        T entry = entries.get(stack);
        if (entry != null) {
            entry.setStackSize(entry.getStackSize() + stack.getStackSize());
            return;
        }
        // One copy serves as key and value: entries are equal by what they hold, not by amount.
        T copy = stack.copy();
        entries.put(copy, copy);
    }

    @Override
    public T findPrecise(T stack) {
        return entries.get(stack);
    }

    @Override
    public Iterator<T> iterator() {
        // Yields zero-sized entries too; AE2's list skips them.
        return entries.values().iterator();
    }
}
