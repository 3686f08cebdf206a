/*
 * Mirrors each real insert into and extract from a grid's network monitor into that grid's
 * snapshot, and does nothing until a snapshot exists, since it only peeks. The HEAD and RETURN
 * hooks share the snapshot's pending stack, so calls that nest inside one another pair up
 * innermost first.
 */
package io.me.exposed.mixin;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.data.IAEStack;
import appeng.me.cache.GridStorageCache;
import appeng.me.cache.NetworkMonitor;

import io.me.exposed.snapshot.ExposedSnapshot;
import io.me.exposed.snapshot.ExposedSnapshotHolder;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the snapshot in step with real (MODULATE) inserts and extracts: the
 * HEAD hooks push the requested amount, the RETURN hooks pop it, apply what
 * actually moved to the frozen totals and run the debug check against the grid.
 */
@Mixin(value = NetworkMonitor.class, remap = false)
public abstract class NetworkMonitorMixin {

    /**
     * The storage cache this monitor belongs to; it carries the snapshot through the holder duck
     * interface.
     */
    @Shadow
    @Final
    private GridStorageCache myGridCache;

    @Inject(method = "injectItems", at = @At("HEAD"))
    private void mexposed$beforeInsert(IAEStack<?> input, Actionable mode, IActionSource src, CallbackInfoReturnable<IAEStack<?>> cir) {
        ExposedSnapshot snap = ((ExposedSnapshotHolder) myGridCache).mexposed$peekSnapshot();
        // Simulated calls push nothing, so the RETURN hook must use the same MODULATE check, or it
        // would pop another operation's amount.
        if (snap != null && mode == Actionable.MODULATE) snap.enter(input.getStackSize());
    }

    @Inject(method = "extractItems", at = @At("HEAD"))
    private void mexposed$beforeExtract(IAEStack<?> request, Actionable mode, IActionSource src, CallbackInfoReturnable<IAEStack<?>> cir) {
        ExposedSnapshot snap = ((ExposedSnapshotHolder) myGridCache).mexposed$peekSnapshot();
        if (snap != null && mode == Actionable.MODULATE) snap.enter(request.getStackSize());
    }

    @Inject(method = "injectItems", at = @At("RETURN"))
    private void mexposed$afterInsert(IAEStack<?> input, Actionable mode, IActionSource src, CallbackInfoReturnable<IAEStack<?>> cir) {
        ExposedSnapshot snap = ((ExposedSnapshotHolder) myGridCache).mexposed$peekSnapshot();
        if (snap == null || mode != Actionable.MODULATE) return;
        // Uses the size pushed at HEAD. The size at return is used only when nothing was pushed,
        // for example when the snapshot was created during this call.
        long requested = snap.exit(input.getStackSize());
        IAEStack<?> leftover = cir.getReturnValue();
        // A null leftover means everything fit: requesting 64 with 10 left over gives inserted =
        // 54.
        long inserted = leftover == null ? requested : requested - leftover.getStackSize();
        snap.applyDelta(input, inserted);
        // The check is logged only in debug mode, and only while the snapshot is current for this
        // tick.
        snap.verify(myGridCache, input, "insert", requested, inserted);
    }

    @Inject(method = "extractItems", at = @At("RETURN"))
    private void mexposed$afterExtract(IAEStack<?> request, Actionable mode, IActionSource src, CallbackInfoReturnable<IAEStack<?>> cir) {
        ExposedSnapshot snap = ((ExposedSnapshotHolder) myGridCache).mexposed$peekSnapshot();
        if (snap == null || mode != Actionable.MODULATE) return;
        long requested = snap.exit(request.getStackSize());
        IAEStack<?> result = cir.getReturnValue();
        // A null result means nothing came out. The negative delta lowers the total, which
        // applyDelta clamps at zero.
        long extracted = result == null ? 0 : result.getStackSize();
        snap.applyDelta(request, -extracted);
        snap.verify(myGridCache, request, "extract", requested, extracted);
    }
}
