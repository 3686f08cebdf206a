package io.me.exposed.mixin;

import appeng.api.networking.storage.IStorageGrid;
import appeng.tile.grid.AENetworkPowerTileEntity;
import appeng.tile.networking.ControllerTileEntity;

import io.me.exposed.MExposed;
import io.me.exposed.snapshot.ExposedSnapshot;
import io.me.exposed.snapshot.ExposedSnapshotHolder;
import io.me.exposed.snapshot.SnapshotInvHandler;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.CapabilityFluidHandler;
import net.minecraftforge.items.CapabilityItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Exposes the ME network's items/fluids on the controller through Forge's
 * item and fluid handler capabilities.
 *
 * The handler is cached and re-created only when the controller ends up on
 * a different storage grid, or when the snapshot's change listener drops it.
 */
@Mixin(ControllerTileEntity.class)
public abstract class ControllerTileEntityMixin extends AENetworkPowerTileEntity {

    public ControllerTileEntityMixin(TileEntityType<?> tileEntityTypeIn) {
        super(tileEntityTypeIn);
    }

    /**
     * The cached capability handler; invalidated by the snapshot's change
     * listener, a grid change, or the tile's own cap invalidation.
     */
    @Unique
    private LazyOptional<SnapshotInvHandler> mexposed$cap = LazyOptional.empty();

    /**
     * The grid the cached cap views. A mismatch means the controller moved
     * to a different network and the cap is rebuilt. Reference-compared.
     */
    @Unique
    private IStorageGrid mexposed$cachedGrid;

    @Override
    @Nonnull
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        if (cap == CapabilityItemHandler.ITEM_HANDLER_CAPABILITY || cap == CapabilityFluidHandler.FLUID_HANDLER_CAPABILITY) {
            // Without a storage grid, fall through to the default capabilities.
            IStorageGrid storage = MExposed.getStorageGrid((ControllerTileEntity) (Object) this);
            if (storage != null) {
                // Reference comparison: a controller moved onto another network gets a different
                // cache object, and the old cap would keep serving the old grid's contents.
                if (mexposed$cap.isPresent() && mexposed$cachedGrid != storage) {
                    mexposed$dropCap();
                }
                if (!mexposed$cap.isPresent()) {
                    // Recorded before the cap exists, so the grid check on the next call compares
                    // against the grid this cap was built for.
                    mexposed$cachedGrid = storage;
                    // The handler is built lazily on first resolve, so the listener is only
                    // installed once something actually uses the cap.
                    mexposed$cap = LazyOptional
                            .of(() -> MExposed.createHandler((ControllerTileEntity) (Object) this, storage, this::mexposed$dropCap));
                }
                return mexposed$cap.cast();
            }
        }
        return super.getCapability(cap, side);
    }

    @Unique
    private void mexposed$dropCap() {
        // Invalidating fires consumers' invalidation listeners, so they re-query and receive a
        // fresh handler; later isPresent() is false, which triggers the rebuild above.
        mexposed$cap.invalidate();
    }

    @Override
    protected void invalidateCaps() {
        // Super first so the tile's own caps are dropped before ours, matching the chunk-unload
        // path.
        super.invalidateCaps();
        mexposed$dropCap();
        // The grid can outlive this tile, so its snapshot lets go of the listener.
        ExposedSnapshot snapshot = mexposed$cachedGrid != null ? ((ExposedSnapshotHolder) mexposed$cachedGrid).mexposed$peekSnapshot() : null;
        if (snapshot != null) snapshot.removeChangeListener(this);
    }

}
