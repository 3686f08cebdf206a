package io.me.exposed.snapshot;

import appeng.api.networking.storage.IStorageGrid;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.channels.IFluidStorageChannel;
import appeng.api.storage.channels.IItemStorageChannel;
import appeng.api.storage.data.IAEFluidStack;
import appeng.api.storage.data.IAEItemStack;
import appeng.api.storage.data.IAEStack;
import appeng.api.storage.data.IItemList;
import appeng.core.Api;

import io.me.exposed.MExposed;
import io.me.exposed.MExposedConfig;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Grid-scoped frozen view of the ME storage: the distinct stacks present plus
 * their totals, held in two ordered lists (items, then fluids) addressable by a
 * stable 0-based index.
 *
 * Keys are copies of the stacks returned by {@code getAvailableItems}.
 *
 * Staleness is bounded two ways:
 *  - Lazy: rebuild at most once per server tick (keyed on the tick counter).
 *  - Event: {@link #markDirty()} / {@link #notifyStorageChanged()} force the
 *    next read to rebuild.
 */
public final class ExposedSnapshot {

    /** Distinct stacks currently present, in stable first-seen order. Entry i = slot i. */
    private final ArrayList<IAEStack<?>> items = new ArrayList<>();
    private final ArrayList<IAEStack<?>> fluids = new ArrayList<>();
    private final Object2LongOpenHashMap<IAEStack<?>> amounts = new Object2LongOpenHashMap<>();
    /** Requested amounts of network operations still in progress, innermost first. */
    private final ArrayDeque<Long> pending = new ArrayDeque<>();

    /** True forces the next read to rebuild regardless of the tick gate. */
    private boolean dirty = true;
    /** Per controller: notified when the frozen index<->stack mapping changes or the cell set changes. */
    private final Map<Object, Runnable> changeListeners = new LinkedHashMap<>();
    /** Set on cell changes; flushed to the listeners by the next poll. */
    private boolean pendingNotify;
    // Server tick of the last rebuild.
    private long tick = -1;

    /** Stored contents changed — refreshed on the next read. */
    public void markDirty() {

        this.dirty = true;
    }

    /** Sets owner's change listener and registers the grid for the per-tick poll. */
    public void setChangeListener(IStorageGrid grid, Object owner, Runnable listener) {

        this.changeListeners.put(owner, listener);
        ExposedTicker.watch(grid);
    }

    /** Drops owner's change listener. */
    public void removeChangeListener(Object owner) {

        this.changeListeners.remove(owner);
    }

    /** Cell set changed — the next poll rebuilds and notifies the listeners. */
    public void notifyStorageChanged() {

        this.dirty = true;
        this.pendingNotify = true;
    }

    /** Rebuild if marked dirty or at least one server tick has passed since the last build. */
    public void ensureFresh(IStorageGrid grid) {

        long now = ExposedTicker.now();
        // The tick gate means at most one full scan per tick unless something marked the snapshot
        // dirty.
        if (this.dirty || this.tick != now) this.rebuild(grid, now);
    }

    private static Object2LongOpenHashMap<IAEStack<?>> scan(IStorageGrid grid) {

        Object2LongOpenHashMap<IAEStack<?>> out = new Object2LongOpenHashMap<>();
        collect(grid, Api.instance().storage().getStorageChannel(IItemStorageChannel.class), out);
        collect(grid, Api.instance().storage().getStorageChannel(IFluidStorageChannel.class), out);
        return out;
    }

    private static <T extends IAEStack<T>> void collect(IStorageGrid grid, IStorageChannel<T> channel, Object2LongOpenHashMap<IAEStack<?>> out) {

        IItemList<T> list = grid.getInventory(channel).getAvailableItems(channel.createList());
        for (T stack : list) {
            // Copied so later mutation of AE's stack objects cannot change hash keys held here;
            // zero-size entries are dropped so they get no slot.
            if (stack.getStackSize() > 0) out.put(stack.copy(), stack.getStackSize());
        }
    }

    private void rebuild(IStorageGrid grid, long now) {

        if (!this.pending.isEmpty() && MExposedConfig.isDebug())
            MExposed.LOGGER.warn("[MExposed] snapshot rebuilt while {} network operation(s) in flight",
                    this.pending.size());

        Object2LongOpenHashMap<IAEStack<?>> fresh = scan(grid);
        ArrayList<IAEStack<?>> newItems = new ArrayList<>(fresh.size());
        ArrayList<IAEStack<?>> newFluids = new ArrayList<>();

        // Keys that are still present keep their relative order.
        for (IAEStack<?> key : this.items) if (fresh.containsKey(key)) newItems.add(key);
        for (IAEStack<?> key : this.fluids) if (fresh.containsKey(key)) newFluids.add(key);

        // Vanished keys drop out; stacks not tracked before append in scan order.
        for (IAEStack<?> key : fresh.keySet()) {
            // Keys already tracked were placed by the loops above; only new ones append.
            if (this.amounts.containsKey(key)) continue;
            if (key instanceof IAEItemStack) newItems.add(key);
            else newFluids.add(key);
        }

        // The size check catches a key that moved from zero to present without changing either
        // list order.
        boolean changed = !this.items.equals(newItems) || !this.fluids.equals(newFluids) || this.amounts.size() != fresh.size();
        this.items.clear(); this.items.addAll(newItems);
        this.fluids.clear(); this.fluids.addAll(newFluids);
        this.amounts.clear(); this.amounts.putAll(fresh);
        this.dirty = false;
        this.tick = now;
        if (changed) this.fireChanged();
    }

    private void fireChanged() {

        // Copied because a listener's consumers can take a cap again and so set a listener.
        for (Runnable listener : new ArrayList<>(this.changeListeners.values())) listener.run();
    }

    /**
     * Called once per server tick by ExposedTicker: forces a rebuild (which
     * notifies the listeners if the mapping changed) and then flushes any
     * pending cell-change notification.
     */
    public void poll(IStorageGrid grid) {

        // Forcing dirty makes the end-of-tick poll always rescan, bounding staleness to one tick
        // even if no event fired.
        this.dirty = true;
        this.ensureFresh(grid);
        if (this.pendingNotify) {
            this.pendingNotify = false;
            // Fired even if rebuild already fired, because cell changes can replace handlers
            // without altering the mapping.
            this.fireChanged();
        }
    }

    /**
     * Applies a confirmed change {@code delta} for {@code key} directly to the
     * frozen totals, so reads in the same tick stay consistent with it.
     * Skipped when dirty or stale — the next rebuild is authoritative anyway.
     * Untracked keys with a positive result are appended as new entries;
     * totals are clamped at zero and zeroed keys stay until the next rebuild.
     */
    public void applyDelta(IAEStack<?> key, long delta) {

        // A stale or dirty snapshot will be replaced by the next rebuild, so patching it would be
        // wasted work.
        if (this.dirty || this.tick != ExposedTicker.now()) return;
        if (delta == 0) return;
        if (!(key instanceof IAEItemStack) && !(key instanceof IAEFluidStack)) return;

        boolean known = this.amounts.containsKey(key);
        // Clamped so an extract larger than the tracked total never yields a negative amount;
        // getLong returns 0 for absent keys.
        long updated = Math.max(0, this.amounts.getLong(key) + delta);
        if (!known) {
            if (updated <= 0) return;
            // Copied before storing, since the caller's stack can be mutated after the operation
            // returns.
            key = key.copy();
            (key instanceof IAEItemStack ? this.items : this.fluids).add(key);
        }
        this.amounts.put(key, updated);
    }

    /** Pushes the requested amount of an operation about to enter the network. */
    public void enter(long requested) {

        // A stack, not a counter, because inserts can recurse into other network operations before
        // returning.
        this.pending.push(requested);
    }

    /**
     * Pops the most recently pushed request on the return side, or returns
     * {@code fallback} if nothing is pending.
     */
    public long exit(long fallback) {

        Long requested = this.pending.poll();
        return requested != null ? requested.longValue() : fallback;
    }

    /**
     * Debug-only check: while the snapshot is current, compares the tracked
     * total for {@code key} against a fresh scan of the grid and warns on a
     * mismatch. Detection only; never changes state.
     */
    public void verify(IStorageGrid grid, IAEStack<?> key, String op, long requested, long moved) {

        if (this.dirty || this.tick != ExposedTicker.now()) return;
        if (!MExposedConfig.isDebug()) return;

        // Full rescan on every modulating operation; only reached in debug mode.
        long live = scan(grid).getLong(key);
        long snap = this.amounts.getLong(key);
        if (snap != live) {
            MExposed.LOGGER.warn("[MExposed] MISMATCH after {} {} requested={} moved={} tracked={} live={} inFlight={}",
                    op, key, requested, moved, snap, live, this.pending.size());
        }
    }

    /** Number of distinct frozen item / fluid stacks. */
    public int itemCount() { return this.items.size(); }
    public int fluidCount() { return this.fluids.size(); }

    /** Key for slot i (0-based), or null when out of range. */
    public IAEItemStack itemKey(int index) {
        // The cast holds because rebuild and applyDelta only add IAEItemStack keys to items.
        return index >= 0 && index < this.items.size() ? (IAEItemStack) this.items.get(index) : null;
    }

    public IAEFluidStack fluidKey(int index) {
        return index >= 0 && index < this.fluids.size() ? (IAEFluidStack) this.fluids.get(index) : null;
    }

    /** Snapshot total for a key (0 if absent). */
    public long amount(IAEStack<?> key) { return this.amounts.getLong(key); }

    /** The first tracked fluid with a positive total, or null. */
    public IAEFluidStack firstAvailableFluid() {

        for (IAEStack<?> stack : this.fluids)
            if (this.amounts.getLong(stack) > 0L) return (IAEFluidStack) stack;
        return null;
    }
}
