package io.me.exposed;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.storage.IStorageGrid;
import appeng.tile.networking.ControllerTileEntity;

import io.me.exposed.snapshot.ExposedSnapshotHolder;
import io.me.exposed.snapshot.SnapshotInvHandler;

import net.minecraft.world.World;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(MExposed.ID)
public class MExposed {

    public static final String ID = "mexposed";
    public static final Logger LOGGER = LogManager.getLogger(ID);

    public MExposed() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MExposedConfig.COMMON_SPEC);
    }

    /**
     * The grid's storage cache, or null if the controller has no node or
     * the node has no grid.
     */
    public static IStorageGrid getStorageGrid(ControllerTileEntity be) {
        // Either link can be missing while the controller is unloaded or the network is still
        // forming, so both are null-checked.
        IGridNode node = be.getActionableNode();
        IGrid grid = node != null ? node.getGrid() : null;
        return grid != null ? grid.getCache(IStorageGrid.class) : null;
    }

    /**
     * Builds the handler and, server-side, registers {@code onChange} as be's
     * change listener on the grid snapshot so the caller can drop its capability
     * when the exposed contents change.
     */
    public static SnapshotInvHandler createHandler(ControllerTileEntity be, IStorageGrid storage, Runnable onChange) {
        SnapshotInvHandler handler = new SnapshotInvHandler(storage);
        // func_145831_w is the unmapped name for the tile's world; it can be null before the tile
        // is placed in a level.
        World level = be.func_145831_w();
        // Only a logical server registers the listener and, through it, the per-tick poll; a
        // client-side handler still reads the snapshot but never gets change callbacks.
        if (level != null && !level.func_201670_d()) {
            ((ExposedSnapshotHolder) storage).mexposed$snapshot().setChangeListener(storage, be, onChange);
        }
        return handler;
    }

}
