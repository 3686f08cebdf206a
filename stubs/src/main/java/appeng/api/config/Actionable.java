package appeng.api.config;

/** Stand-in for AE2's Actionable: whether a network operation really happens. */
public enum Actionable {
    MODULATE, SIMULATE
}
