package net.minecraftforge.fluids;

import net.minecraft.fluid.Fluid;

/** Stand-in for Forge's FluidStack: a fluid and an amount in mB. */
public class FluidStack {

    public static final FluidStack EMPTY = new FluidStack(null, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        // This stub gives null for the empty stack, unlike Forge, which gives Fluids.EMPTY.
        return fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == null || amount <= 0;
    }

    public FluidStack copy() {
        return new FluidStack(fluid, amount);
    }
}
