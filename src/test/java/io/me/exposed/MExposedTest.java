/*
 * Each test runs the mod against a fresh ExampleServer, because JUnit makes a new instance for
 * every test method and the server field is an instance initialiser. The items and tanks fields
 * are the handlers that this server took from its controller when it was built. Tests move time
 * forward with server.tick(). insertBehind goes round the network by writing straight into the
 * first-added item cell, because push puts cells at the front of the deque. The two config flags
 * are static and shared by all tests, so each test that turns one on turns it off again in a
 * finally block.
 */
package io.me.exposed;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.networking.storage.IStorageGrid;
import appeng.api.storage.data.IAEItemStack;
import appeng.me.Grid;
import appeng.me.cache.GridStorageCache;
import appeng.me.storage.BasicCellInventory;
import appeng.tile.networking.ControllerTileEntity;
import appeng.tile.storage.DriveTileEntity;
import appeng.util.item.AEItemStack;

import host.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.fluid.Fluid;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.world.World;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/** The mod woven into the example server's network, used through the controller's capabilities as a pipe would. */
class MExposedTest {

    /**
     * The maximum stack sizes matter below: the pearl's 16 caps how many pearls one extract
     * returns.
     */
    static final Item STONE = new Item("stone", 64), PEARL = new Item("ender_pearl", 16), DIAMOND = new Item("diamond", 64);
    static final Fluid WATER = new Fluid("water"), LAVA = new Fluid("lava");
    static final IFluidHandler.FluidAction EXECUTE = IFluidHandler.FluidAction.EXECUTE, SIMULATE = IFluidHandler.FluidAction.SIMULATE;

    final ExampleServer server = new ExampleServer();
    final IItemHandler items = server.items;
    final IFluidHandler tanks = server.tanks;

    static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    static String show(ItemStack stack) {
        return stack.func_190916_E() + " " + stack.func_77973_b();
    }

    int insert(Item item, int count) {
        return items.insertItem(0, stack(item, count), false).func_190916_E();
    }

    LazyOptional<IItemHandler> cap(ControllerTileEntity controller) {
        // orElse resolves the LazyOptional's supplier, so the controller's handler exists before
        // the test starts watching isPresent.
        LazyOptional<IItemHandler> cap = controller.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY, null);
        cap.orElse(null);
        return cap;
    }

    /** Stone put into the item cell by a route the network does not see. */
    @SuppressWarnings("unchecked")
    void insertBehind(int count) {
        ((BasicCellInventory<IAEItemStack>) server.cells.peekLast()).injectItems(AEItemStack.fromItemStack(stack(STONE, count)), Actionable.MODULATE, null);
    }

    // Items and fluids

    @Test
    void itemsThroughTheController() {
        assertEquals(16, items.getSlots());
        // Inserting does not keep to the slot it is given: all 100 stone sent to slot 7 go in, and
        // they later show up in slot 0.
        assertEquals(0, items.insertItem(7, stack(STONE, 100), false).func_190916_E());
        // The item cell holds 1000 units and 100 of them are stone, so 900 of the 1000 pearls fit
        // and 100 come back.
        assertEquals(100, insert(PEARL, 1000));
        // The counts expected here and below fit one slot for each stored type plus 16 empty ones:
        // 16 when empty, 18 with two types, 19 with three.
        assertEquals(18, items.getSlots());
        assertEquals("100 stone", show(items.getStackInSlot(0)));
        assertTrue(items.getStackInSlot(2).func_190926_b());
        // Only 16 pearls come out, although 900 are stored and 64 were asked for, which matches
        // the pearl's maximum stack size of 16.
        assertEquals("16 ender_pearl", show(items.extractItem(1, 64, false)));
        assertEquals(Integer.MAX_VALUE, items.getSlotLimit(0));
        assertTrue(items.isItemValid(0, stack(DIAMOND, 1)));
        // 1000 units were used and 16 pearls were taken out, so 16 units are free. All 16 diamonds
        // fit and the cell is then full, which is why the next check turns false.
        assertEquals(0, insert(DIAMOND, 16));
        assertFalse(items.isItemValid(0, stack(DIAMOND, 1)));
    }

    @Test
    void fluidsThroughTheController() {
        assertEquals(1000, tanks.fill(new FluidStack(WATER, 1000), EXECUTE));
        assertEquals(1, tanks.getTanks());
        assertEquals(500, tanks.fill(new FluidStack(LAVA, 500), EXECUTE));
        assertEquals(2, tanks.getTanks());
        // Tanks keep the order they were filled in, water at 0 and lava at 1, and no empty tanks
        // are expected.
        assertEquals(500, tanks.getFluidInTank(1).getAmount());
        assertEquals(Integer.MAX_VALUE, tanks.getTankCapacity(0));
        assertEquals(1000, tanks.drain(new FluidStack(WATER, 1000), EXECUTE).getAmount());
        // Only 500 of the 5000 asked for come back, and they are lava: the water entry, left at
        // zero in the cell's list, is passed over.
        FluidStack drained = tanks.drain(5000, EXECUTE);
        assertEquals(LAVA, drained.getFluid());
        assertEquals(500, drained.getAmount());
        assertTrue(tanks.isFluidValid(0, new FluidStack(WATER, 1)));
    }

    @Test
    void simulateChangesNothing() {
        insert(STONE, 10);
        tanks.fill(new FluidStack(WATER, 100), EXECUTE);
        // With 10 stone stored, 990 units are free, so a simulated 1000 returns 10 left over, and
        // the checks after the tick show that none went in.
        assertEquals(10, items.insertItem(0, stack(STONE, 1000), true).func_190916_E());
        assertEquals(10, items.extractItem(0, 64, true).func_190916_E());
        assertEquals(100, tanks.fill(new FluidStack(WATER, 100), SIMULATE));
        assertEquals(100, tanks.drain(1000, SIMULATE).getAmount());
        assertEquals(100, tanks.drain(new FluidStack(WATER, 100), SIMULATE).getAmount());
        // The tick gives any change the chance to reach the view before the checks, as
        // insertBehind's change does in viewIsCurrentAndStable.
        server.tick();
        assertEquals("10 stone", show(items.getStackInSlot(0)));
        assertEquals(100, tanks.getFluidInTank(0).getAmount());
    }

    @Test
    void nothingToTakeGivesEmpty() {
        assertTrue(tanks.drain(100, EXECUTE).isEmpty());
        // Slot 3 is beyond every stored type on an empty network, and the result is an empty
        // stack, not null.
        assertTrue(items.extractItem(3, 1, false).func_190926_b());
    }

    @Test
    void readOnlyRefusesInsertAndFill() {
        insert(STONE, 10);
        tanks.fill(new FluidStack(WATER, 100), EXECUTE);
        items.getSlots();
        MExposedConfig.COMMON.readOnly.set(true);
        try {
            // With readOnly on, the 5 stone come back untouched and the fill takes 0 mB, while the
            // 10 stone and 100 mB stored earlier can still be taken out.
            assertEquals(5, insert(STONE, 5));
            assertEquals(0, tanks.fill(new FluidStack(WATER, 100), EXECUTE));
            assertFalse(items.isItemValid(0, stack(STONE, 1)));
            assertFalse(tanks.isFluidValid(0, new FluidStack(WATER, 1)));
            assertEquals(10, items.extractItem(0, 10, false).func_190916_E());
            assertEquals(100, tanks.drain(100, EXECUTE).getAmount());
        } finally {
            // The flag is static and shared, so leaving it on would make every later test refuse
            // inserts and fills.
            MExposedConfig.COMMON.readOnly.set(false);
        }
    }

    // The view

    @Test
    void viewIsCurrentAndStable() {
        insert(STONE, 5);
        items.getSlots();
        insert(PEARL, 16);
        items.getSlots();
        insert(DIAMOND, 7);
        assertEquals(19, items.getSlots());
        items.extractItem(1, 16, false);
        assertEquals(18, items.getSlots());
        insert(PEARL, 1);
        // The cell's insertion-ordered list keeps the emptied pearl entry in second place, so the
        // view showing pearl after diamond means its order is not the cell's order.
        assertEquals("5 stone,7 diamond,1 ender_pearl",
                show(items.getStackInSlot(0)) + "," + show(items.getStackInSlot(1)) + "," + show(items.getStackInSlot(2)));
        // The 3 stone written straight into the item cell stay out of the view until the next
        // tick, which turns 5 into 8.
        insertBehind(3);
        assertEquals("5 stone", show(items.getStackInSlot(0)));
        server.tick();
        assertEquals("8 stone", show(items.getStackInSlot(0)));
    }

    @Test
    void debugLogsDriftAsMismatch() {
        insert(STONE, 5);
        items.getSlots();
        insertBehind(3);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        MExposedConfig.COMMON.debug.set(true);
        try {
            insert(STONE, 1);
        } finally {
            MExposedConfig.COMMON.debug.set(false);
            System.setOut(out);
        }
        // Tracked is the 5 stone plus the 1 just inserted, which gives 6. Live also counts the 3
        // put in behind the view, which gives 9.
        assertTrue(log.toString().contains("MISMATCH after insert stone requested=1 moved=1 tracked=6 live=9"), log.toString());
    }

    // Change notification

    @Test
    void changesInvalidateTheCapAtTheEndOfTheTick() {
        // The second controller shares the first one's node and so its grid, which is why the same
        // change drops its capability too.
        ControllerTileEntity second = new ControllerTileEntity(new TileEntityType<>());
        second.setWorld(server.world);
        second.setActionableNode(server.controller.getActionableNode());
        LazyOptional<IItemHandler> cap = cap(server.controller), other = cap(second);
        server.addCell("item", 10);
        // Adding a cell does not drop the capability at once; it is invalidated only when the tick
        // ends.
        assertTrue(cap.isPresent());
        server.tick();
        assertFalse(cap.isPresent());
        assertFalse(other.isPresent());
        insert(STONE, 5);
        server.tick();
        // A new capability is taken after that tick. Extracting the 5 stone is a change too, so
        // this new capability is dropped at the next tick end.
        cap = cap(server.controller);
        items.extractItem(0, 5, false);
        server.tick();
        assertFalse(cap.isPresent());
    }

    @Test
    void anotherGridOrRemovalDropsTheCap() {
        insert(STONE, 5);
        LazyOptional<IItemHandler> cap = cap(server.controller);
        // Moving to a new grid drops the capability with no tick. server.items, taken again by the
        // server's listener, then shows the new network's 16 empty slots.
        server.move();
        assertFalse(cap.isPresent());
        assertEquals(16, server.items.getSlots());
        cap = cap(server.controller);
        // Removing the tile also drops the capability at once.
        server.controller.func_145843_s();
        assertFalse(cap.isPresent());
        // A node whose grid is null, as while a network forms, yields no capability at all.
        server.controller.setActionableNode(() -> null);
        assertFalse(cap(server.controller).isPresent());
    }

    @Test
    void clientSideGetsNoChangeListener() {
        Grid grid = new Grid();
        GridStorageCache storage = (GridStorageCache) grid.getCache(IStorageGrid.class);
        ControllerTileEntity controller = new ControllerTileEntity(new TileEntityType<>());
        // A client world: below, a new cell provider and a tick leave the capability present.
        controller.setWorld(new World(true));
        controller.setActionableNode(() -> grid);
        LazyOptional<IItemHandler> cap = cap(controller);
        storage.registerCellProvider(new DriveTileEntity(storage));
        server.tick();
        assertTrue(cap.isPresent());
    }
}
