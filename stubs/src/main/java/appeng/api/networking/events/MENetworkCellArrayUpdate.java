package appeng.api.networking.events;

/** Stand-in for AE2's MENetworkCellArrayUpdate: a drive's cells changed. */
public class MENetworkCellArrayUpdate {
}
