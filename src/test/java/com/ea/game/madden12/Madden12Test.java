/*
 * Madden12 runs under Robolectric with the stub licensing library, which always refuses. A
 * SecurityManager turns System.exit into an Exit exception, so a test can watch the game end and
 * carry on. The helpers drive the download screen by hand (download, then toGame), serve zip
 * archives from a local HTTP server and poll for asynchronous changes. The remaining tests check
 * the wifi, sound and wake-lock helpers against Robolectric's shadows.
 */
package com.ea.game.madden12;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.ViewGroup;
import com.renmelor.download.DownloadActivity;
import com.renmelor.download.ShowBGView;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

// Every test but the first begins behind the licence check: the launch's refusal is trapped.
@RunWith(RobolectricTestRunner.class)
public class Madden12Test {
    /**
     * Exit is a SecurityException, the kind checkExit is declared to throw.
     */
    static class Exit extends SecurityException {}

    @Before public void trapExit() {
        // A manager is installed per test because @After removes it. The empty checkPermission
        // permits everything else, including removing the manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}
            @Override public void checkExit(int status) {
                System.out.println("System.exit(" + status + "): the game ends");
                throw new Exit();
            }
        });
    }

    @After public void untrapExit() { System.setSecurityManager(null); }

    static ActivityController<Madden12> launch() {
        ActivityController<Madden12> c = Robolectric.buildActivity(Madden12.class);
        // setup idles the main looper between lifecycle steps, so the refusal posted during create
        // runs and its exit escapes from setup.
        assertThrows(Exit.class, c::setup);
        return c;
    }

    /**
     * This matches a whole log message exactly, under any tag.
     */
    static boolean logged(String msg) { return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(msg)); }

    static File dir() { return new File(Environment.getExternalStorageDirectory(), "madden12"); }

    static ViewGroup content(Madden12 m) { return m.findViewById(android.R.id.content); }

    // The download screen as onLicenseResultStart sets it up; the renderer's first surface starts the download.
    static ContentDownloadRenderer download(Madden12 m, boolean force) {
        m.activity = new DownloadActivity(m, "title.png");
        // The trailing slash is harmless, because the download joins paths with new File.
        m.activity.setAssetPath(dir().getAbsolutePath() + "/", force);
        // Under Robolectric the test thread owns the main looper, so this handler posts to it.
        m.handler = new Handler();
        ContentDownloadRenderer r = new ContentDownloadRenderer(m);
        // The GL is null here, so nothing on the start path may call into it.
        r.onSurfaceCreated(null, null);
        return r;
    }

    // The title view counts down to its success state, then the game's view replaces the download screen.
    static void toGame(Madden12 m) {
        // Before the switch, the title view is the second child of the content frame.
        assertEquals(2, content(m).getChildCount());
        assertTrue(content(m).getChildAt(1) instanceof ShowBGView);
        // The main looper is idled until getMainActivity turns null, which destroyDownloadActvity
        // does, giving up after 20 s of real time (20_000_000_000 ns).
        for (long end = System.nanoTime() + 20_000_000_000L; DownloadActivity.getMainActivity() != null && System.nanoTime() < end;)
            shadowOf(getMainLooper()).idle();
        // A further 50 ms of looper time lets delayed work of the switch run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, content(m).getChildCount());
        assertSame(m.mGLView, content(m).getChildAt(0));
        assertTrue(logged("onMaddenCreate: the game starts here"));
    }

    static HttpServer serve(byte[] body) throws Exception {
        // The port is fixed at 18012, so content_url must name this address and path for the
        // download tests to reach it. A backlog of 0 takes the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 18012), 0);
        // The exact length gives a fixed-length body, and closing the exchange completes the
        // response.
        s.createContext("/content.zip", x -> { x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
        s.start();
        return s;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop polls up to 50 times, 100 ms apart (about 5 s), and the last assert makes a
        // timeout fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    @Test public void launchChecksLicenceAndRefusalLaterEndsGame() {
        // Only create runs, so the refusal stays posted until the main looper is idled.
        Robolectric.buildActivity(Madden12.class).create();
        assertTrue(logged("onCreate: DRM checking stopped"));
        assertThrows(Exit.class, () -> shadowOf(getMainLooper()).idle());
        assertTrue(logged("onLicenseResultEnd: DRM check fail, quit the game"));
    }

    @Test public void failedLastCheckpointEndsGameAndStartsNothing() {
        Madden12 m = launch().get();
        // LastCheckPointCheck is still false after the refusal, so this test expects an exit
        // before any download screen or wake lock is made.
        assertThrows(Exit.class, m::onLicenseResultStart);
        assertNull(m.activity);
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test public void downloadLandsContentThenSwitchesToGame() throws Exception {
        Madden12 m = launch().get();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            // The nested name checks that parent folders are made for entries.
            for (String name : new String[] {"data.txt", "sub/more.txt"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes());
            }
        }
        HttpServer s = serve(zip.toByteArray());
        try {
            // The started flag makes this second call a no-op, so the download happened inside
            // download(); the files are checked after the server stops.
            download(m, false).onSurfaceCreated(null, null);
        } finally {
            s.stop(0);
        }
        for (String name : new String[] {"data.txt", "sub/more.txt"})
            assertEquals(name, new String(Files.readAllBytes(new File(dir(), name).toPath())));
        toGame(m);
    }

    @Test public void presentContentIsNotDownloaded() throws Exception {
        Madden12 m = launch().get();
        dir().mkdirs();
        new File(dir(), ".content").createNewFile();
        // No server runs here, so reaching the game shows that no download was tried.
        download(m, false);
        toGame(m);
    }

    @Test public void failedDownloadEndsGame() throws Exception {
        Madden12 m = launch().get();
        // Nothing listens on the port, so the download fails. runOnUiThread runs at once on this
        // main thread, so the exit escapes from download itself.
        assertThrows(Exit.class, () -> download(m, false));
        assertTrue(m.isFinishing());

        File present = new File(dir(), ".content");
        // A forced download over a present marker, fed a body that is not a zip, must delete the
        // marker before ZipFile fails.
        present.createNewFile();
        Madden12 again = launch().get();
        HttpServer s = serve("not a zip".getBytes());
        try {
            assertThrows(Exit.class, () -> download(again, true));
        } finally {
            s.stop(0);
        }
        assertFalse(present.exists());
    }

    @Test public void resumeAndFocusReachDownloadScreenAndDestroyReleases() {
        ActivityController<Madden12> c = launch();
        Madden12 m = c.get();
        int[] resumed = {0};
        // The override counts onResume calls; one is expected from resume and one from gaining
        // focus.
        m.activity = new DownloadActivity(m, "title.png") {
            @Override public void onResume() { resumed[0]++; }
        };
        c.pause().resume();
        m.onWindowFocusChanged(true);
        assertEquals(2, resumed[0]);

        m.enableBackLight(true);
        // Destroying the activity is expected to release the wake lock and clear staticMe.
        c.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(Madden12.staticMe);
    }

    @Test public void wifiStatesAndSwitching() throws Exception {
        WifiManager w = launch().get().getSystemService(WifiManager.class);
        // ENABLING counts as neither enabled nor disabled.
        shadowOf(w).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        assertFalse(Madden12.IsWifiEnabled());
        assertFalse(Madden12.IsWifiDisabled());
        shadowOf(w).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertTrue(Madden12.IsWifiDisabled());
        // Both switches return true at once; the state change is polled for.
        assertTrue(Madden12.EnableWifi());
        waitFor(Madden12::IsWifiEnabled);
        assertTrue(Madden12.DisableWifi());
        waitFor(Madden12::IsWifiDisabled);
    }

    @Test public void soundIsOffInSilentAndVibrate() {
        AudioManager a = launch().get().getSystemService(AudioManager.class);
        a.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(Madden12.IsSoundEnabled());
        a.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(Madden12.IsSoundEnabled());
        // Vibrate counts as off, just as silent does.
        a.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(Madden12.IsSoundEnabled());
    }

    @Test public void backLightHoldsAndReleasesWakeLock() {
        Madden12 m = launch().get();
        // false takes no wake lock at all.
        m.enableBackLight(false);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        m.enableBackLight(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        m.disableBackLight();
        assertFalse(lock.isHeld());
    }

    @Test public void exitAppEndsGame() {
        // exitApp is static and needs no launched activity.
        assertThrows(Exit.class, Madden12::exitApp);
    }
}
