package io.me.exposed;

import host.ExampleServer;
import host.MixinLauncher;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots the mixin launcher and loads the mod before any test class loads, as the example server does. */
public class BootListener implements LauncherSessionListener {

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Mixins change only classes not yet loaded, so this must run before any test class loads.
        MixinLauncher.boot();
        ExampleServer.loadMod();
    }
}
