/*
 * Drives the gallery channel of MainActivity under Robolectric, with MediaProviderStandIn
 * registered and a fresh activity set up before each test. Most calls go through DartSide.call and
 * wait for their reply; send only lets the main thread run once, for calls that stay unanswered
 * until a permission or consent answer comes. Those answers are then fed in by hand through
 * onRequestPermissionsResult or answerConsent, and the tests check both the reply and what list
 * shows afterwards. One save test runs at API level 28 and restores the level when done.
 */
package app.creation;

import static app.sylavia.play.DartSide.GALLERY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import app.sylavia.play.DartSide;
import app.sylavia.play.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import media.MediaProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    /**
     * Three bytes, so a saved row's _size is expected to be 3.
     */
    private static final byte[] BYTES = {7, 8, 9};
    private MediaProviderStandIn media;
    private MainActivity activity;

    @Before
    public void start() {
        // Registered before the activity is set up, so its GalleryStore and queries use the
        // provider created for this test.
        media = DartSide.registerMediaStore();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every save passes job j1 and the same three bytes; only user, asset and MIME type vary.
     */
    private DartSide.Reply save(String userId, String assetId, String mimeType) throws Exception {
        return DartSide.call(GALLERY, "save", "userId", userId, "jobId", "j1", "assetId", assetId,
                "mimeType", mimeType, "bytes", BYTES);
    }

    /**
     * Collects the assetId of each item of a list reply, in the order listed.
     */
    private List<Object> listedIds(String userId) throws Exception {
        List<Object> ids = new ArrayList<>();
        for (Object item : (List<?>) ((Map<?, ?>) DartSide.call(GALLERY, "list", "userId", userId).value).get("items")) {
            ids.add(((Map<?, ?>) item).get("assetId"));
        }
        return ids;
    }

    /** Sends a call without waiting for its reply, and lets the main thread run what it posted. */
    private DartSide.Reply send(String method, Map<String, Object> arguments) throws Exception {
        DartSide.Reply reply = new DartSide.Reply();
        MethodChannel.invokeMethod(GALLERY, new MethodCall(method, arguments), reply);
        // The sleep gives the call's worker thread time to post its next step, which idle then
        // runs on the main thread; the reply may still be empty after this.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Test
    public void saveWritesTheCreationUnderDocumentsSylaVia() throws Exception {
        // For audio/ogg the stored name is sylavia-play_<user>_<job>_<asset> with .opus, here
        // sylavia-play_u1_j1_a1.opus, under Documents/SylaVia/Audio/, and is_pending 0 shows the
        // write was completed.
        Uri uri = Uri.parse((String) save("u1", "a1", "audio/ogg").value);
        try (Cursor row = activity.getContentResolver().query(uri,
                new String[]{"_display_name", "relative_path", "is_pending", "_size"}, null, null, null)) {
            row.moveToFirst();
            assertEquals("sylavia-play_u1_j1_a1.opus", row.getString(0));
            assertEquals("Documents/SylaVia/Audio/", row.getString(1));
            assertEquals(0, row.getInt(2));
            assertEquals(BYTES.length, row.getLong(3));
        }
    }

    @Test
    public void saveKeepsOneFilePerAssetAndRefusesBadInput() throws Exception {
        String first = (String) save("u1", "a1", "image/png").value;
        // Saving the same user and asset again, even with another MIME type, returns the first
        // URI, and list still shows a1 only once.
        assertEquals(first, save("u1", "a1", "video/mp4").value);
        assertEquals(List.of("a1"), listedIds("u1"));
        // a_1 is refused as an asset id and image/gif as a format, each answered with its own
        // message.
        assertEquals("Invalid asset ID", save("u1", "a_1", "image/png").message);
        assertEquals("Unsupported creation format", save("u1", "a2", "image/gif").message);
        DartSide.Reply noBytes = DartSide.call(GALLERY, "save", "userId", "u1", "jobId", "j1", "assetId", "a3");
        assertEquals("GALLERY_ERROR", noBytes.code);
        assertEquals("Missing creation bytes", noBytes.message);
    }

    @Test
    public void saveBeforeAndroid10WaitsForTheStoragePermission() throws Exception {
        // SDK_INT is set to 28 by reflection, so save first asks for WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            Map<String, Object> arguments = Map.of("userId", "u1", "jobId", "j1", "assetId", "a1", "bytes", BYTES);
            DartSide.Reply granted = send("save", arguments);
            // The save waits in pendingPermissionCall and pendingPermissionResult, so no reply has
            // come yet.
            assertNull(granted.kind);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("content://media/external/file/1", DartSide.waitFor(granted).value);

            // Setting up another activity runs its onCreate, which registers the channel handlers
            // again with it, so the permission answer below goes to again.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            DartSide.Reply refused = send("save", arguments);
            assertNull(refused.kind);
            // On denial onRequestPermissionsResult answers GALLERY_ERROR at once, so code is read
            // without waitFor.
            again.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("GALLERY_ERROR", refused.code);
        } finally {
            // Puts SDK_INT back to 35 even when an assert fails, so code after this test does not
            // run at 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void listKeepsTheUsersSavedAssetsAndAddsMediaRowsWithPermission() throws Exception {
        save("u1", "a1", "image/png");
        save("u2", "b1", "image/png");
        // Rows inserted straight into the provider with names like saved creations, one for each
        // user.
        for (String name : new String[]{"sylavia-play_u1_j5_a7.jpg", "sylavia-play_u2_j5_b7.jpg"}) {
            ContentValues row = new ContentValues();
            row.put("_display_name", name);
            row.put("mime_type", "image/jpeg");
            row.put("relative_path", "Pictures/");
            activity.getContentResolver().insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), row);
        }
        // Without a media permission only the saved a1 is listed; once READ_MEDIA_IMAGES makes
        // hasMediaPermission true, u1's row a7 appears too and u2's b7 does not.
        assertEquals(List.of("a1"), listedIds("u1"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals(List.of("a1", "a7"), listedIds("u1"));
    }

    @Test
    public void readGivesTheSavedBytesOfContentUrisOnly() throws Exception {
        Object uri = save("u1", "a1", "image/png").value;
        assertArrayEquals(BYTES, (byte[]) DartSide.call(GALLERY, "read", "uri", uri).value);
        // A file: URI is refused with "Invalid creation URI", while the content URI from save
        // gives the bytes back.
        assertEquals("Invalid creation URI", DartSide.call(GALLERY, "read", "uri", "file:///sdcard/a.png").message);
    }

    @Test
    public void deleteAnswersTheIdsTheUserAllows() throws Exception {
        save("u1", "a1", "image/png");
        save("u1", "a2", "image/png");
        Map<String, Object> arguments = Map.of("userId", "u1", "assetIds", List.of("a1"));

        DartSide.Reply refused = send("delete", arguments);
        // The delete waits for consent, with its result held in pendingDeleteResult.
        assertNull(refused.kind);
        // On refusal onActivityResult answers only pendingDeleted, empty here, so the reply is []
        // and both assets stay listed.
        DartSide.answerConsent(activity, media, false);
        assertEquals(List.of(), refused.value);
        assertEquals(List.of("a1", "a2"), listedIds("u1"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        DartSide.Reply allowed = send("delete", arguments);
        // The provider's deleteRequest holds one entry, matching the one asset asked for.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(media, "deleteRequest")).size());
        DartSide.answerConsent(activity, media, true);
        // When allowed, onActivityResult appends each id of pendingProtected, giving [a1], and
        // only a2 remains listed.
        assertEquals(List.of("a1"), allowed.value);
        assertEquals(List.of("a2"), listedIds("u1"));
    }

    @Test
    public void openSettingsStartsTheAppsDetailsScreen() throws Exception {
        DartSide.Reply reply = DartSide.call(GALLERY, "openSettings");
        assertEquals("success", reply.kind);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // read its data next.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).peekNextStartedActivity().getAction());
        assertEquals(Uri.parse("package:app.sylavia.play"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void locationNamesTheDefaultFolderOrTheChosenTree() throws Exception {
        // With no tree saved for u1 the answer is the default folder Documents/SylaVia.
        assertEquals("Documents/SylaVia", DartSide.call(GALLERY, "location", "userId", "u1").value);
        // commit writes at once, so the next call sees tree_u1; its URI encodes
        // primary:Pictures/Out/, and the answer is Pictures/Out, without the volume prefix or
        // trailing slash.
        activity.getSharedPreferences("creation_locations", 0).edit().putString("tree_u1",
                "content://com.android.externalstorage.documents/tree/primary%3APictures%2FOut%2F").commit();
        assertEquals("Pictures/Out", DartSide.call(GALLERY, "location", "userId", "u1").value);
    }
}
