package appeng.api.storage.data;

import net.minecraft.item.ItemStack;

/** Stand-in for AE2's IAEItemStack. */
public interface IAEItemStack extends IAEStack<IAEItemStack> {

    ItemStack createItemStack();

    /** A stack of one of the item, for its properties. */
    ItemStack getDefinition();
}
