package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Forge's ForgeConfigSpec: values with defaults, read from a TOML file through night-config. */
public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads each value from {@code file} when it exists; a value the file lacks keeps its default. */
    public void load(Path file) {
        if (!Files.exists(file)) return;
        try (Reader in = Files.newBufferedReader(file)) {
            Config config = new TomlParser().parse(in);
            for (ConfigValue<?> value : values) value.load(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {

        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** The comment Forge writes above the next value in the file. */
        public Builder comment(String comment) {
            // Ignored here; Forge writes it into the file.
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {

        private final String path;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.value = defaultValue;
        }

        void load(Config config) {
            value = config.getOrElse(path, value);
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            // Kept in memory only; Forge also sets it in the config.
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {

        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }
}
