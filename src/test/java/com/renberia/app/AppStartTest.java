package com.renberia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renberia.app.module.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/**
 * The app's start as a user makes it: the manifest's Application (SophixStubApplication handing
 * on to App), then LaunchActivity from the launcher, which asks a first-time user to agree to the
 * user agreement and privacy policy. What the screen shows goes to target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartShowsTheAgreementDialog() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SophixStubApplication);
        assertNotNull("App.onCreate ran", App.getDaoSession());

        LaunchActivity launch = AppRun.launch();

        assertNotNull(AppRun.shownDialog());
        List<String> texts = AppRun.screenTexts(launch);
        assertTrue(texts.toString(), texts.contains("同意") && texts.contains("不同意"));
        File out = new File("target/start-screen.txt");
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), String.join("\n", texts).concat("\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("Screen after start:\n" + String.join("\n", texts));
    }
}
