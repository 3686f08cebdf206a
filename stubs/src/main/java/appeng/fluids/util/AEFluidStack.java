/*
 * Keeps only the fluid and no NBT tag, unlike AE2, so tags never tell stacks apart here.
 */
package appeng.fluids.util;

import appeng.api.storage.data.IAEFluidStack;
import appeng.util.item.AEStack;

import net.minecraft.fluid.Fluid;
import net.minecraftforge.fluids.FluidStack;

/** Stand-in for AE2's AEFluidStack: a fluid with a long amount in mB. */
public final class AEFluidStack extends AEStack<IAEFluidStack> implements IAEFluidStack {

    private final Fluid fluid;

    private AEFluidStack(Fluid fluid, long stackSize) {
        super(fluid, stackSize);
        this.fluid = fluid;
    }

    /** Null for an empty stack. */
    public static AEFluidStack fromFluidStack(FluidStack stack) {
        return stack.isEmpty() ? null : new AEFluidStack(stack.getFluid(), stack.getAmount());
    }

    @Override
    public IAEFluidStack copy() {
        return new AEFluidStack(fluid, getStackSize());
    }

    @Override
    public FluidStack getFluidStack() {
        return new FluidStack(fluid, (int) Math.min(getStackSize(), Integer.MAX_VALUE));
    }
}
