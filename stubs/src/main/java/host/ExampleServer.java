/*
 * Unlike a real server, nothing here runs by itself: time passes only when tick() is called by a
 * test or by the tick command. Each command line runs to the end on the thread reading standard
 * input.
 */
package host;

import appeng.api.networking.storage.IStorageGrid;
import appeng.api.storage.channels.IFluidStorageChannel;
import appeng.api.storage.channels.IItemStorageChannel;
import appeng.core.Api;
import appeng.me.Grid;
import appeng.me.cache.GridStorageCache;
import appeng.me.storage.BasicCellInventory;
import appeng.tile.networking.ControllerTileEntity;
import appeng.tile.storage.DriveTileEntity;

import io.me.exposed.MExposed;
import io.me.exposed.snapshot.ExposedTicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.fluid.Fluid;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.Direction;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.CapabilityFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

/**
 * Stand-in for the dedicated server and Forge's mod loading: loads mexposed, builds a server world
 * with one ME network (a drive with an item cell and a fluid cell, and a controller), and plays the
 * pipe beside the controller and the world around it, one command a line from standard input.
 */
public class ExampleServer {

    /** The game's registry, in small. */
    private static final Map<String, Item> ITEMS = new HashMap<>();
    private static final Map<String, Fluid> FLUIDS = new HashMap<>();

    static {
        for (Item item : new Item[] {new Item("stone", 64), new Item("diamond", 64), new Item("ender_pearl", 16), new Item("sword", 1)})
            ITEMS.put(item.toString(), item);
        for (String name : new String[] {"water", "lava"}) FLUIDS.put(name, new Fluid(name));
    }

    public final World world = new World(false);
    public final GridStorageCache storage;
    public final DriveTileEntity drive;
    public final ControllerTileEntity controller = new ControllerTileEntity(new TileEntityType<>());
    public final Deque<BasicCellInventory<?>> cells = new ArrayDeque<>();
    /** What the pipe holds. */
    public IItemHandler items;
    public IFluidHandler tanks;
    private boolean removed;
    private boolean driveOut;

    public static void main(String[] args) throws IOException {
        MixinLauncher.boot();
        loadMod();
        ExampleServer server = new ExampleServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) server.run(line.trim().split("\\s+"));
    }

    /** Forge's part: mexposed is the active mod, is constructed, and its subscriber goes on the event bus. */
    public static void loadMod() {
        // Forge finds, constructs and wires @Mod classes itself while loading. Here the mod id is
        // set, the mod is constructed and ExposedTicker is put on the event bus by hand.
        ModLoadingContext.get().setActiveModId(MExposed.class.getAnnotation(Mod.class).value());
        new MExposed();
        MinecraftForge.EVENT_BUS.register(ExposedTicker.class);
    }

    public ExampleServer() {
        Grid grid = new Grid();
        storage = (GridStorageCache) grid.getCache(IStorageGrid.class);
        drive = new DriveTileEntity(storage);
        storage.registerCellProvider(drive);
        addCell("item", 1000);
        addCell("fluid", 64000);
        controller.setWorld(world);
        // The node is a lambda that always returns this grid. Unlike an AE2 node, it is never
        // without a grid and has no power or channels.
        controller.setActionableNode(() -> grid);
        takeItems();
        takeTanks();
    }

    public void addCell(String channel, long capacity) {
        BasicCellInventory<?> cell = channel.equals("item")
                ? new BasicCellInventory<>(Api.instance().storage().getStorageChannel(IItemStorageChannel.class), capacity)
                : new BasicCellInventory<>(Api.instance().storage().getStorageChannel(IFluidStorageChannel.class), capacity);
        cells.push(cell);
        drive.addCell(cell);
    }

    /** The controller on a new, empty network, and the pipe beside it asking again. */
    public void move() {
        Grid grid = new Grid();
        controller.setActionableNode(() -> grid);
        controller.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY, Direction.NORTH);
    }

    public void tick() {
        // A real server ticks every world between these two events. Here END follows START with
        // nothing run between, so only listeners on these events do anything in a tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** The pipe's part: takes the controller's handler, and takes it again once it is invalidated. */
    private void takeItems() {
        LazyOptional<IItemHandler> cap = controller.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY, Direction.NORTH);
        items = cap.orElse(null);
        if (cap.isPresent()) cap.addListener(invalid -> retake("item", this::takeItems));
    }

    private void takeTanks() {
        LazyOptional<IFluidHandler> cap = controller.getCapability(CapabilityFluidHandler.FLUID_HANDLER_CAPABILITY, Direction.NORTH);
        tanks = cap.orElse(null);
        if (cap.isPresent()) cap.addListener(invalid -> retake("fluid", this::takeTanks));
    }

    private void retake(String kind, Runnable take) {
        System.out.println(kind + " capability invalidated" + (removed ? "" : "; taken again"));
        if (!removed) take.run();
    }

    private void run(String[] words) {
        boolean simulate = words[0].equals("sim");
        String[] a = simulate ? Arrays.copyOfRange(words, 1, words.length) : words;
        IFluidHandler.FluidAction action = simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
        try {
            if (removed && !a[0].equals("tick")) {
                System.out.println("the controller is removed");
                return;
            }
            switch (a[0]) {
                case "tick":
                    for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) tick();
                    System.out.println("tick " + ExposedTicker.now());
                    break;
                case "items": {
                    IItemHandler handler = items;
                    int slots = handler.getSlots();
                    System.out.println(slots + " slots");
                    for (int slot = 0; slot < slots; slot++) {
                        ItemStack stack = handler.getStackInSlot(slot);
                        if (!stack.func_190926_b()) System.out.println("  " + slot + ": " + show(stack));
                    }
                    break;
                }
                case "tanks": {
                    IFluidHandler handler = tanks;
                    int count = handler.getTanks();
                    System.out.println(count + " tanks");
                    for (int tank = 0; tank < count; tank++)
                        System.out.println("  " + tank + ": " + show(handler.getFluidInTank(tank)) + " of " + handler.getTankCapacity(tank));
                    break;
                }
                case "insert":
                    System.out.println("left over: " + show(items.insertItem(0, new ItemStack(item(a[1]), Integer.parseInt(a[2])), simulate)));
                    break;
                case "extract":
                    System.out.println("extracted: " + show(items.extractItem(Integer.parseInt(a[1]), Integer.parseInt(a[2]), simulate)));
                    break;
                case "valid":
                    System.out.println(items.isItemValid(0, new ItemStack(item(a[1]), 1)));
                    break;
                case "fill":
                    System.out.println("filled: " + tanks.fill(new FluidStack(fluid(a[1]), Integer.parseInt(a[2])), action) + " mB");
                    break;
                case "drain":
                    FluidStack drained = a.length > 2 ? tanks.drain(new FluidStack(fluid(a[1]), Integer.parseInt(a[2])), action)
                            : tanks.drain(Integer.parseInt(a[1]), action);
                    System.out.println("drained: " + show(drained));
                    break;
                case "validfluid":
                    System.out.println(tanks.isFluidValid(0, new FluidStack(fluid(a[1]), 1000)));
                    break;
                case "cell":
                    if (!a[1].equals("item") && !a[1].equals("fluid")) throw new IllegalArgumentException("a cell is item or fluid");
                    addCell(a[1], Long.parseLong(a[2]));
                    System.out.println("cell added");
                    break;
                case "uncell":
                    if (cells.isEmpty()) throw new IllegalArgumentException("the drive holds no cell");
                    drive.removeCell(cells.pop());
                    System.out.println("cell removed");
                    break;
                case "drive":
                    if (driveOut) storage.registerCellProvider(drive);
                    else storage.unregisterCellProvider(drive);
                    driveOut = !driveOut;
                    System.out.println(driveOut ? "drive taken off the network" : "drive back on the network");
                    break;
                case "move":
                    move();
                    System.out.println("controller moved to a new network");
                    break;
                case "remove":
                    removed = true;
                    controller.func_145843_s();
                    System.out.println("controller removed");
                    break;
                default:
                    System.out.println("unknown command: " + a[0]);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            System.out.println("a number is missing or wrong");
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }

    private static Item item(String name) {
        return lookUp(ITEMS, "item", name);
    }

    private static Fluid fluid(String name) {
        return lookUp(FLUIDS, "fluid", name);
    }

    private static <T> T lookUp(Map<String, T> registry, String kind, String name) {
        if (!registry.containsKey(name)) throw new IllegalArgumentException("unknown " + kind + ": " + name + "; known: " + registry.keySet());
        return registry.get(name);
    }

    private static String show(ItemStack stack) {
        return stack.func_190926_b() ? "nothing" : stack.func_190916_E() + " " + stack.func_77973_b();
    }

    private static String show(FluidStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getAmount() + " mB " + stack.getFluid();
    }
}
