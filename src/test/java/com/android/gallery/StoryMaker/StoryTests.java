package com.android.gallery.StoryMaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.gallery.StoryMaker.Activity.CategoryActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import storyserver.StoryServer;

/** The story server of the tests: two categories of videos, served on this machine. */
public class StoryTests {
    public static File folder;
    public static String baseUrl;

    /** Starts the server once, points the base-URL setting at it and empties the list cache. */
    public static void startServer() throws IOException {
        if (baseUrl == null) {
            folder = Files.createTempDirectory("stories").toFile();
            write("Love/rose.mp4", "rose video");
            write("Love/heart.mp4", "heart video");
            write("Birthday/cake.mp4", "cake video");
            baseUrl = StoryServer.start(folder);
        }
        System.setProperty("firebase.remoteconfig.mobilests", baseUrl);
        CategoryActivity.videoList = null;
    }

    static void write(String path, String text) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
