/*
 * Tests MainActivity under Robolectric by sending it method calls on the WINDOW, GALLERY and
 * UPDATE channels through DartSide, then checking what each call changed: window flags, the
 * recorded user-leave time, the intents started and the bytes served for an update APK. Each test
 * gets a freshly set-up activity from start, and lifecycle steps on controller (pause, resume,
 * userLeaving) drive the behaviour that depends on them.
 */
package app.sylavia.play;

import static app.sylavia.play.DartSide.GALLERY;
import static app.sylavia.play.DartSide.UPDATE;
import static app.sylavia.play.DartSide.WINDOW;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so window and lifecycle
        // calls act on a live activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Read fresh on each call, so the bit checks see flags that a channel call has just added or
     * cleared.
     */
    private int windowFlags() {
        return activity.getWindow().getAttributes().flags;
    }

    /**
     * mkdirs is harmless when the directory already exists; the three bytes {1, 2, 3} are read
     * back through the content URI in the installer test.
     */
    private File updateFile(String name) throws Exception {
        File updates = new File(activity.getCacheDir(), "updates");
        updates.mkdirs();
        return Files.write(new File(updates, name).toPath(), new byte[]{1, 2, 3}).toFile();
    }

    @Test
    public void setSecureAddsAndClearsTheSecureFlag() throws Exception {
        assertEquals("success", DartSide.call(WINDOW, "setSecure", "enabled", true).kind);
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // With no "enabled" argument the flag is cleared, so a missing argument acts as false.
        DartSide.call(WINDOW, "setSecure");
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void takeUserLeaveAtGivesTheLeaveTimeOnce() throws Exception {
        // Nothing is recorded until the user leaves; the time is then at least the clock value
        // taken before pause().userLeaving(), and a second call succeeds with null, so reading the
        // time also consumes it.
        assertNull(DartSide.call(WINDOW, "takeUserLeaveAt").value);
        long before = System.currentTimeMillis();
        controller.pause().userLeaving();
        assertTrue((Long) DartSide.call(WINDOW, "takeUserLeaveAt").value >= before);
        DartSide.Reply again = DartSide.call(WINDOW, "takeUserLeaveAt");
        assertEquals("success", again.kind);
        assertNull(again.value);
    }

    @Test
    public void keepScreenOnAddsAndClearsTheFlag() throws Exception {
        DartSide.call(GALLERY, "keepScreenOn", "enabled", true);
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("success", DartSide.call(GALLERY, "keepScreenOn", "enabled", false).kind);
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void versionCodeIsTheManifestsAndUnknownMethodsAreNotImplemented() throws Exception {
        // The manifest's version code comes back as a long; a method a channel does not know gives
        // notImplemented rather than an error.
        assertEquals(1L, DartSide.call(UPDATE, "versionCode").value);
        assertEquals("notImplemented", DartSide.call(WINDOW, "reboot").kind);
        assertEquals("notImplemented", DartSide.call(GALLERY, "reboot").kind);
        assertEquals("notImplemented", DartSide.call(UPDATE, "reboot").kind);
    }

    @Test
    public void installApkRejectsWhatIsNoUpdateFile() throws Exception {
        // Three rejected cases: an .apk outside cache/updates, a non-.apk name inside it, and a
        // path with no file; none of them starts an activity.
        File outside = Files.write(new File(activity.getFilesDir(), "app.apk").toPath(), new byte[]{1}).toFile();
        assertEquals("INVALID_APK", DartSide.call(UPDATE, "installApk", "path", outside.getPath()).code);
        assertEquals("INVALID_APK", DartSide.call(UPDATE, "installApk", "path", updateFile("notes.txt").getPath()).code);
        String missing = new File(activity.getCacheDir(), "updates/missing.apk").getPath();
        assertEquals("INVALID_APK", DartSide.call(UPDATE, "installApk", "path", missing).code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installApkStartsTheInstallerWhenInstallsAreAllowed() throws Exception {
        // When installs are allowed the call answers true and starts a view intent for app-2.apk
        // under the app.sylavia.play.updates authority, with read permission granted so the
        // installer can open the URI.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = updateFile("app-2.apk");
        assertEquals(Boolean.TRUE, DartSide.call(UPDATE, "installApk", "path", apk.getPath()).value);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://app.sylavia.play.updates/app-2.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream served = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(new byte[]{1, 2, 3}, served.readAllBytes());
        }
    }

    @Test
    public void installApkOpensTheSettingsAndContinuesOnceAllowed() throws Exception {
        // When installs are not allowed the call answers false and opens the unknown-sources
        // settings for this package; a resume while still not allowed starts nothing, and the
        // first resume after permission starts the installer for app-3.apk and clears
        // pendingInstallPath.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = updateFile("app-3.apk");
        assertEquals(Boolean.FALSE, DartSide.call(UPDATE, "installApk", "path", apk.getPath()).value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:app.sylavia.play"), settings.getData());

        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        assertEquals("content://app.sylavia.play.updates/app-3.apk",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertNull(activity.pendingInstallPath);
    }
}
