package com.sohu.kuaizhan.wrapper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import siteserver.SiteServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: the local site server (stubs/siteserver) for tests, waiting for work that
 * arrives on the main looper, and the alert a screen shows. Call server() in @BeforeClass, before
 * the application starts, because the app reads kz.server while it starts (a static block of the
 * test class runs too late).
 */
public final class TestSite {

    private static SiteServer sServer;

    private TestSite() {
    }

    /**
     * Starts the server once per JVM on a free port of 127.0.0.1 with a fresh temp copy of
     * stubs/siteserver/data and points the app at it (kz.server); later calls return the same server.
     */
    public static synchronized SiteServer server() {
        if (sServer == null) {
            try {
                File data = Files.createTempDirectory("siteserver-data").toFile();
                copy(new File("stubs/siteserver/data"), data);
                sServer = new SiteServer("127.0.0.1", 0, data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("kz.server", "127.0.0.1:" + sServer.getPort());
        }
        return sServer;
    }

    /**
     * Writes a data file of this run's data folder, e.g. put("10001/site.json", json); the server
     * reads it from the next request on. The navi type is picked with server().setNaviType(n).
     */
    public static void put(String path, String content) {
        File file = new File(server().getDataDir(), path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a data file of this run's data folder, e.g. read("10001/site.json"). */
    public static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(server().getDataDir(), path).toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Advances the main looper clock in small steps, with short real sleeps for network threads,
     * until done is true; fails the test after about 10 s.
     */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("not done within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The showing alert dialog with this title, or null.
     */
    public static AlertDialog shownAlert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("no data folder " + from.getAbsolutePath());
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }
}
