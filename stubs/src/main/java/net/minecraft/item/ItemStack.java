package net.minecraft.item;

/** Stand-in for Minecraft's ItemStack: an item and a count, called by their SRG names. */
public class ItemStack {

    /** EMPTY */
    public static final ItemStack field_190927_a = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean func_190926_b() {
        return item == null || count <= 0;
    }

    /** copy */
    public ItemStack func_77946_l() {
        return new ItemStack(item, count);
    }

    /** shrink */
    public void func_190918_g(int amount) {
        count -= amount;
    }

    /** getMaxStackSize */
    public int func_77976_d() {
        return item.getMaxStackSize();
    }

    /** getCount */
    public int func_190916_E() {
        return func_190926_b() ? 0 : count;
    }

    /** getItem */
    public Item func_77973_b() {
        // Null for an empty stack, where Minecraft gives air.
        return item;
    }
}
