package appeng.api.storage.data;

import net.minecraftforge.fluids.FluidStack;

/** Stand-in for AE2's IAEFluidStack. */
public interface IAEFluidStack extends IAEStack<IAEFluidStack> {

    FluidStack getFluidStack();
}
