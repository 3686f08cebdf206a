package net.minecraftforge.fluids.capability;

import net.minecraftforge.common.capabilities.Capability;

/** Stand-in for Forge's CapabilityFluidHandler: the fluid handler capability. */
public class CapabilityFluidHandler {

    public static final Capability<IFluidHandler> FLUID_HANDLER_CAPABILITY = new Capability<>();
}
