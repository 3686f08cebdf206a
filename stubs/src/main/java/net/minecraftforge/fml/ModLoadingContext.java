package net.minecraftforge.fml;

import java.nio.file.Paths;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Stand-in for Forge's ModLoadingContext: the mod being loaded and its config registration. */
public class ModLoadingContext {

    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Loader hook: the mod whose constructor runs next. */
    public void setActiveModId(String modId) {
        this.activeModId = modId;
    }

    /** Forge reads a registered config once the mod is constructed; this stand-in reads it here. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // A missing file stays missing; Forge writes defaults.
        spec.load(Paths.get("config", activeModId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
