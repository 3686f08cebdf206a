/*
 * Builds one Forge COMMON config spec with two on-off switches, both false by default, which the
 * tests turn on and off at run time through set().
 */
package io.me.exposed;

import net.minecraftforge.common.ForgeConfigSpec;

/** The mod's COMMON config, read from config/mexposed-common.toml. */
public class MExposedConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final Common COMMON = new Common(BUILDER);
    /**
     * build() must run after COMMON is constructed, because a spec holds only the values defined
     * on the builder before it was built. Static fields initialise in textual order, so this field
     * order is what makes that happen.
     */
    public static final ForgeConfigSpec COMMON_SPEC = BUILDER.build();

    public static boolean isDebug() {
        return COMMON.debug.get();
    }

    public static class Common {

        public final ForgeConfigSpec.BooleanValue readOnly;
        public final ForgeConfigSpec.BooleanValue debug;

        Common(ForgeConfigSpec.Builder builder) {
            readOnly = builder.comment("Refuse inserts and fills through the controller; extracts and drains still work.")
                    .define("readOnly", false);
            debug = builder.comment("Check the snapshot against the grid after each insert and extract and log a MISMATCH.")
                    .define("debug", false);
        }
    }
}
