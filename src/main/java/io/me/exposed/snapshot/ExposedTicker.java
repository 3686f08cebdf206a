package io.me.exposed.snapshot;

import appeng.api.networking.storage.IStorageGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Global server tick counter plus an end-of-tick poll of every watched grid's
 * snapshot. Grids are held weakly, so they drop out once nothing else
 * references them; there is no explicit unwatch.
 */
@Mod.EventBusSubscriber
public final class ExposedTicker {

    private ExposedTicker() {}

    private static long tick;
    private static final Set<IStorageGrid> WATCHED =
            Collections.newSetFromMap(new WeakHashMap<>());

    public static long now() {
        return tick;
    }

    /** Registers a grid for the end-of-tick poll; called by ExposedSnapshot#setChangeListener. */
    public static void watch(IStorageGrid grid) {
        WATCHED.add(grid);
    }

    /** START phase: advance the tick counter. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Incremented at START so every read during the tick, including the END poll, sees the
        // same value.
        if (e.phase == TickEvent.Phase.START) tick++;
    }

    /** END phase: poll each watched grid's snapshot. */
    @SubscribeEvent
    public static void onServerTickPost(TickEvent.ServerTickEvent e) {
        if (e.phase == TickEvent.Phase.END) {
            // Copied first because a poll can fire listeners that watch more grids, and
            // WeakHashMap entries can vanish during iteration.
            for (IStorageGrid grid : new ArrayList<>(WATCHED))
                ((ExposedSnapshotHolder) grid).mexposed$snapshot().poll(grid);
        }
    }
}
