/*
 * Loads registry defaults from the "registry" asset with putAssetsFile. A value put directly is
 * not overwritten when the asset loads again. A watch runs its action once, when the key takes the
 * watched value.
 */
package com.dravavio.registry;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asset defaults, values put over them, and watches that fire once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistryManagerTest {

    @Test
    public void putValueWinsOverAssetAndWatchRunsOnce() {
        RegistryManager registry = RegistryManager.getInstance();
        registry.putAssetsFile("registry");
        assertEquals("http://", registry.get("/QiWu/Service/Schema"));
        registry.put("/QiWu/Service/Host", "stand-in.test");
        registry.putAssetsFile("registry");
        assertEquals("stand-in.test", registry.get("/QiWu/Service/Host"));

        AtomicInteger runs = new AtomicInteger();
        // The watched value is given as the string "true" and is matched by the boolean true put
        // below.
        registry.watch("/App/Test/Agreed", "true", runs::incrementAndGet);
        registry.put("/App/Test/Agreed", false);
        assertEquals(0, runs.get());
        registry.put("/App/Test/Agreed", true);
        // Putting the same value again does not run the action a second time.
        registry.put("/App/Test/Agreed", true);
        assertEquals(1, runs.get());
    }
}
