/*
 * Exposes an AE2 storage grid's items and fluids to Forge code as one item handler and one fluid
 * handler. Inserts, fills, drains and extracts go straight to the grid's item or fluid monitor.
 * Slot and tank reads are served from the ExposedSnapshot held by the grid. Count queries mark
 * that snapshot dirty before reading it, so a count followed by per-index reads works from one
 * fresh listing. Simulate or execute flags map onto AE2's SIMULATE or MODULATE.
 */
package io.me.exposed.snapshot;

import appeng.api.config.Actionable;
import appeng.api.networking.storage.IStorageGrid;
import appeng.api.storage.IMEMonitor;
import appeng.api.storage.channels.IFluidStorageChannel;
import appeng.api.storage.channels.IItemStorageChannel;
import appeng.api.storage.data.IAEFluidStack;
import appeng.api.storage.data.IAEItemStack;
import appeng.api.storage.data.IAEStack;
import appeng.core.Api;
import appeng.fluids.util.AEFluidStack;
import appeng.me.helpers.BaseActionSource;
import appeng.util.item.AEItemStack;

import io.me.exposed.MExposedConfig;

import javax.annotation.Nonnull;

import net.minecraft.item.ItemStack;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

public class SnapshotInvHandler implements IItemHandler, IFluidHandler {
    /**
     * Added to the snapshot's item count in getSlots, so callers see slots beyond the stored
     * entries; insertItem ignores the slot index.
     */
    private static final int EXTRA_SLOTS = 16;

    private final IStorageGrid grid;
    private final IMEMonitor<IAEItemStack> itemStorage;
    private final IMEMonitor<IAEFluidStack> fluidStorage;
    /**
     * Shared with every handler built on the same grid, because it comes from the grid itself.
     */
    private final ExposedSnapshot snapshot;

    public SnapshotInvHandler(IStorageGrid grid) {
        this.grid = grid;
        this.itemStorage = grid.getInventory(Api.instance().storage().getStorageChannel(IItemStorageChannel.class));
        this.fluidStorage = grid.getInventory(Api.instance().storage().getStorageChannel(IFluidStorageChannel.class));
        // The grid must implement ExposedSnapshotHolder, or the constructor throws
        // ClassCastException.
        this.snapshot = ((ExposedSnapshotHolder) grid).mexposed$snapshot();
    }

    public IStorageGrid getGrid() {
        return grid;
    }

    /**
     * Used by per-index reads; ensureFresh runs on each call, but it does not mark the snapshot
     * dirty the way freshView does.
     */
    private ExposedSnapshot view() {
        this.snapshot.ensureFresh(this.grid);
        return this.snapshot;
    }

    /** Marks the snapshot dirty so it is rebuilt from AE2 before being read. */
    private ExposedSnapshot freshView() {
        this.snapshot.markDirty();
        return view();
    }

    /**
     * Clamps AE2's long amounts into 0..Integer.MAX_VALUE for int-based Forge APIs; 3,000,000,000
     * becomes 2147483647 and a negative value becomes 0.
     */
    private static int safeAmount(long amount) {
        return (int) MathHelper.func_226163_a_(amount, 0, Integer.MAX_VALUE);
    }

    private static Actionable mode(boolean execute) {
        return execute ? Actionable.MODULATE : Actionable.SIMULATE;
    }

    /**
     * A null leftover means the whole request was accepted; a request of 64 with 10 left over
     * gives 54.
     */
    private static long inserted(IAEStack<?> request, IAEStack<?> leftover) {
        return leftover == null ? request.getStackSize() : request.getStackSize() - leftover.getStackSize();
    }

    /**
     * A null result means nothing was extracted.
     */
    private static long extracted(IAEStack<?> result) {
        return result == null ? 0 : result.getStackSize();
    }

    @Override
    public int getTanks() {
        // Marks the snapshot dirty first, so the tank count and the tank reads after it come from
        // one rebuilt listing.
        return freshView().fluidCount();
    }

    @Nonnull
    @Override
    public FluidStack getFluidInTank(int tank) {
        ExposedSnapshot view = view();
        IAEFluidStack key = view.fluidKey(tank);
        if (key == null) {
            return FluidStack.EMPTY;
        }

        // An index whose key has a stored amount of zero reads as an empty tank rather than a
        // zero-sized fluid.
        int amount = safeAmount(view.amount(key));
        return amount > 0 ? key.copy().setStackSize(amount).getFluidStack() : FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        // Capacity is reported as unbounded because the grid decides acceptance; isFluidValid and
        // fill query it instead.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isFluidValid(int tank, @Nonnull FluidStack fluidStack) {
        // Only the insertion paths check readOnly; the drain and extract paths do not.
        if (fluidStack.isEmpty() || MExposedConfig.COMMON.readOnly.get()) {
            return false;
        }

        IAEFluidStack request = AEFluidStack.fromFluidStack(fluidStack);
        if (request == null) {
            return false;
        }

        // Simulates an insert and treats the fluid as valid only if at least one unit would be
        // accepted.
        return inserted(request, this.fluidStorage.injectItems(request.copy(), Actionable.SIMULATE, new BaseActionSource())) > 0;
    }

    @Override
    public int fill(FluidStack fluidStack, IFluidHandler.FluidAction fluidAction) {
        if (fluidStack.isEmpty() || MExposedConfig.COMMON.readOnly.get()) {
            return 0;
        }

        IAEFluidStack request = AEFluidStack.fromFluidStack(fluidStack);
        if (request == null) {
            return 0;
        }

        // A copy is injected so that request keeps its original size for the subtraction in
        // inserted.
        IAEFluidStack leftover = this.fluidStorage.injectItems(request.copy(), mode(fluidAction.execute()), new BaseActionSource());
        return safeAmount(inserted(request, leftover));
    }

    @Nonnull
    @Override
    public FluidStack drain(FluidStack fluidStack, IFluidHandler.FluidAction fluidAction) {
        if (fluidStack.isEmpty()) {
            return FluidStack.EMPTY;
        }

        IAEFluidStack request = AEFluidStack.fromFluidStack(fluidStack);
        if (request == null) {
            return FluidStack.EMPTY;
        }

        // Any returned amount is written onto a copy of the caller's stack, so the result keeps
        // the caller's fluid and tag.
        IAEFluidStack extracted = this.fluidStorage.extractItems(request, mode(fluidAction.execute()), new BaseActionSource());
        int amount = safeAmount(extracted(extracted));
        if (amount > 0) {
            FluidStack copy = fluidStack.copy();
            copy.setAmount(amount);
            return copy;
        } else {
            return FluidStack.EMPTY;
        }
    }

    @Nonnull
    @Override
    public FluidStack drain(int amount, IFluidHandler.FluidAction fluidAction) {
        if (amount <= 0) {
            return FluidStack.EMPTY;
        }

        // Picks whichever fluid the snapshot reports first, then asks the grid for up to amount of
        // it.
        IAEFluidStack key = view().firstAvailableFluid();
        if (key == null) {
            return FluidStack.EMPTY;
        }

        IAEFluidStack extracted = this.fluidStorage.extractItems(key.copy().setStackSize(amount), mode(fluidAction.execute()), new BaseActionSource());
        int drained = safeAmount(extracted(extracted));

        // The returned stack is built from the grid's extracted fluid, not from the snapshot key.
        return drained > 0 ? extracted.copy().setStackSize(drained).getFluidStack() : FluidStack.EMPTY;
    }

    @Override
    public int getSlots() {
        // Each call forces a snapshot rebuild, so the slot count tracks the grid's current
        // contents.
        return freshView().itemCount() + EXTRA_SLOTS;
    }

    @Override
    @Nonnull
    public ItemStack getStackInSlot(int slot) {
        ExposedSnapshot view = view();
        IAEItemStack key = view.itemKey(slot);
        if (key == null) {
            return ItemStack.field_190927_a;
        }

        int amount = safeAmount(view.amount(key));
        // An amount above the item's normal stack size is still returned as a single oversized
        // stack.
        return amount > 0 ? key.copy().setStackSize(amount).createItemStack() : ItemStack.field_190927_a;
    }

    @Override
    @Nonnull
    public ItemStack insertItem(int slot, @Nonnull ItemStack stack, boolean simulate) {
        if (stack.func_190926_b() || MExposedConfig.COMMON.readOnly.get()) {
            return stack;
        }

        IAEItemStack request = AEItemStack.fromItemStack(stack);
        if (request == null) {
            return stack;
        }

        // Forge's simulate flag is inverted here, because mode expects true to mean execute.
        IAEItemStack leftover = this.itemStorage.injectItems(request.copy(), mode(!simulate), new BaseActionSource());
        int inserted = safeAmount(inserted(request, leftover));
        if (inserted <= 0) {
            return stack;
        }

        // The remainder is a shrunk copy of the input; inserting 64 with 54 accepted returns a
        // stack of 10.
        ItemStack remainder = stack.func_77946_l();
        remainder.func_190918_g(inserted);
        return remainder;
    }

    @Override
    @Nonnull
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) {
            return ItemStack.field_190927_a;
        }

        IAEItemStack key = view().itemKey(slot);
        if (key == null) {
            return ItemStack.field_190927_a;
        }

        // The request is capped at the item's maximum stack size; asking for 100 of an item that
        // stacks to 64 requests 64.
        IAEItemStack request = key.copy().setStackSize(Math.min(amount, key.getDefinition().func_77976_d()));
        IAEItemStack result = this.itemStorage.extractItems(request, mode(!simulate), new BaseActionSource());
        int extracted = safeAmount(extracted(result));
        return extracted > 0 ? result.copy().setStackSize(extracted).createItemStack() : ItemStack.field_190927_a;
    }

    @Override
    public int getSlotLimit(int slot) {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isItemValid(int slot, @Nonnull ItemStack stack) {
        if (stack.func_190926_b() || MExposedConfig.COMMON.readOnly.get()) {
            return false;
        }

        IAEItemStack request = AEItemStack.fromItemStack(stack);
        // Like isFluidValid, this simulates an insert, and a null conversion from the stack counts
        // as invalid.
        return request != null && inserted(request, this.itemStorage.injectItems(request.copy(), Actionable.SIMULATE, new BaseActionSource())) > 0;
    }
}
