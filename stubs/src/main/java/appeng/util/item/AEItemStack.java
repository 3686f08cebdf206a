/*
 * Keeps only the item, not its NBT tag, so unlike AE2 tagged variants merge here.
 */
package appeng.util.item;

import appeng.api.storage.data.IAEItemStack;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** Stand-in for AE2's AEItemStack: an item with a long amount. */
public final class AEItemStack extends AEStack<IAEItemStack> implements IAEItemStack {

    private final Item item;

    private AEItemStack(Item item, long stackSize) {
        super(item, stackSize);
        this.item = item;
    }

    /** Null for an empty stack. */
    public static AEItemStack fromItemStack(ItemStack stack) {
        return stack.func_190926_b() ? null : new AEItemStack(stack.func_77973_b(), stack.func_190916_E());
    }

    @Override
    public IAEItemStack copy() {
        return new AEItemStack(item, getStackSize());
    }

    @Override
    public ItemStack createItemStack() {
        return new ItemStack(item, (int) Math.min(getStackSize(), Integer.MAX_VALUE));
    }

    @Override
    public ItemStack getDefinition() {
        return new ItemStack(item, 1);
    }
}
