package io.me.exposed.mixin;

import appeng.api.networking.events.MENetworkCellArrayUpdate;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.cells.ICellProvider;
import appeng.api.storage.data.IAEStack;
import appeng.me.cache.GridStorageCache;

import io.me.exposed.snapshot.ExposedSnapshot;
import io.me.exposed.snapshot.ExposedSnapshotHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hangs the grid-scoped {@link ExposedSnapshot} on AE's {@code GridStorageCache}
 * and flags it when cells are registered, unregistered or updated, or when the
 * stored contents change.
 */
@Mixin(value = GridStorageCache.class, remap = false)
public abstract class GridStorageCacheMixin implements ExposedSnapshotHolder {

    @Unique
    private ExposedSnapshot mexposed$snapshot;

    @Override
    public ExposedSnapshot mexposed$snapshot() {
        // Created lazily so grids nobody queries never allocate a snapshot or get watched.
        if (mexposed$snapshot == null) mexposed$snapshot = new ExposedSnapshot();
        return mexposed$snapshot;
    }

    @Override
    public ExposedSnapshot mexposed$peekSnapshot() {
        // Does not create: the network hooks use this so plain AE traffic on unexposed grids costs
        // nothing.
        return mexposed$snapshot;
    }

    /** Cell set changed — cheap flag flips; the rebuild happens on the next poll or read. */
    @Unique
    private void mexposed$storageChanged() {
        // Null when no snapshot exists yet; the first read will scan anyway, so there is nothing
        // to flag.
        if (mexposed$snapshot != null) mexposed$snapshot.notifyStorageChanged();
    }

    /**
     * RETURN so the flags are set after AE has applied the cell change; a HEAD hook would let a
     * same-tick rebuild miss it.
     */
    @Inject(method = "registerCellProvider", at = @At("RETURN"))
    private void mexposed$afterRegister(ICellProvider provider, CallbackInfo ci) {
        mexposed$storageChanged();
    }

    @Inject(method = "unregisterCellProvider", at = @At("RETURN"))
    private void mexposed$afterUnregister(ICellProvider provider, CallbackInfo ci) {
        mexposed$storageChanged();
    }

    /**
     * Cell array updates can change the visible stack set without register/unregister, so they
     * need the same notify path.
     */
    @Inject(method = "cellUpdate", at = @At("RETURN"))
    private void mexposed$afterCellUpdate(MENetworkCellArrayUpdate event, CallbackInfo ci) {
        mexposed$storageChanged();
    }

    /**
     * Stored contents changed; only marks the snapshot dirty if one exists,
     * since before that nothing is reading it.
     */
    @Inject(method = "postAlterationOfStoredItems", at = @At("RETURN"))
    private void mexposed$afterAlteration(IStorageChannel<?> channel, Iterable<? extends IAEStack<?>> input,
                                          IActionSource src, CallbackInfo ci) {
        if (mexposed$snapshot != null) mexposed$snapshot.markDirty();
    }
}
