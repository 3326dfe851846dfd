/*
 * Runs one of several unrelated jobs chosen by kind, with first, second and third cast to the
 * types that job needs. Kind 0 answers gallery calls on a worker thread. Its delete and list calls
 * merge assets saved through GalleryStore with rows from the device media query, filtered by user.
 * It replies through the result object, and any exception becomes GALLERY_ERROR. The other kinds
 * refresh a tracker from a built list, release an AudioTrack and close a shared executor when no
 * release remains, end a view transition, and store a value and saved state before calling a
 * controller.
 */
package app.creation;

import a2.f_2;

import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;

import app.sylavia.play.MainActivity;

import b.OpenSettingsTask;

import b6.DeleteRequestTask;

import c2.e0_2;

import com.google.common.collect.ImmutableList;

import f1.l0_2;
import f1.o0_2;

import i1.n_2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import m1.b0_2;
import m1.p0_2;

import o1.x;

import y0.w0_2;

import y1.e_2;
import y1.g0_2;
import y1.s_2;

/**
 * Runnable whose work is chosen by {@link #kind}; the meaning of the three arguments
 * depends on that kind. Kind 0 runs a gallery method call off the main thread.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch of run; any value other than 0 to 3 falls to the default branch, which
     * casts its arguments to y1 types, so a wrong kind fails with ClassCastException.
     */
    public final int kind;
    /**
     * Untyped so one class can carry every job's inputs; each branch casts them in order, so
     * callers must pass exactly the types that branch expects.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Each branch ends with return, so one run performs exactly one job.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    MethodCall call = (MethodCall) first;
                    MethodChannel.Result result = (MethodChannel.Result) second;
                    MainActivity activity = (MainActivity) third;
                    // galleryItems starts as an empty list; delete and list replace it with the media
                    // query's items only when media permission is held and that entry is a List.
                    List galleryItems = CollectionsKt.emptyList();
                    try {
                        // Switching on a null method name throws NullPointerException, which the
                        // catch turns into GALLERY_ERROR; unknown names break out to
                        // result.notImplemented().
                        switch (call.method) {
                            case "delete":
                                {
                                    String userId = (String) call.argument("userId");
                                    if (userId == null) {
                                        throw new IllegalArgumentException("Missing user ID");
                                    }
                                    List assetIds = (List) call.argument("assetIds");
                                    // Without assetIds, galleryItems is passed instead, and at
                                    // this point it is still the empty list, since the media query runs
                                    // only afterwards.
                                    Collection selected = CollectionsKt.toSet(assetIds == null ? galleryItems : assetIds);
                                    Collection saved = activity.getGalleryStore().listAssets(userId);
                                    if (activity.hasMediaPermission()) {
                                        Object itemsValue = activity.queryGalleryItems().get("items");
                                        List imported;
                                        if (itemsValue instanceof List) {
                                            imported = (List) itemsValue;
                                        } else {
                                            imported = null;
                                        }
                                        if (imported != null) {
                                            galleryItems = imported;
                                        }
                                    }
                                    // Saved assets are placed before gallery items, so matches,
                                    // and the deletions that follow, keep that order.
                                    int savedCount = saved.size();
                                    int totalCount = galleryItems.size() + savedCount;
                                    ArrayList allItems = new ArrayList<>(totalCount);
                                    allItems.addAll(saved);
                                    allItems.addAll(galleryItems);
                                    ArrayList matching = new ArrayList<>();
                                    Set matchedIds = new HashSet<>();
                                    int allCount = allItems.size();
                                    int allIndex = 0;
                                    while (allIndex < allCount) {
                                        Object item = allItems.get(allIndex);
                                        allIndex++;
                                        Map row = (Map) item;
                                        // A row is kept only when its userId passes Intrinsics.areEqual against
                                        // the requested one, its assetId is in the selection and
                                        // no earlier row was kept for it; for user u and assetIds
                                        // [a1], the saved row with userId u and assetId a1 is kept,
                                        // its gallery row and a row for another user are skipped.
                                        if (Intrinsics.areEqual(row.get("userId"), userId) && selected.contains(row.get("assetId"))
                                                && matchedIds.add(row.get("assetId"))) {
                                            matching.add(item);
                                        }
                                    }
                                    int capacity = CollectionsKt.collectionSizeOrDefault(matching, 10);
                                    ArrayList targets = new ArrayList<>(capacity);
                                    int matchingCount = matching.size();
                                    int matchingIndex = 0;
                                    while (matchingIndex < matchingCount) {
                                        Object item = matching.get(matchingIndex);
                                        matchingIndex++;
                                        Map row = (Map) item;
                                        String assetId = (String) row.get("assetId");
                                        // Casting rows to Map and reading assetId and uri assumes
                                        // every matching row holds them; any exception here ends
                                        // the call as GALLERY_ERROR before anything is deleted.
                                        Uri uri = Uri.parse((String) row.get("uri"));
                                        targets.add(new Pair(assetId, uri));
                                    }
                                    ArrayList deleted = new ArrayList<>();
                                    ArrayList protectedItems = new ArrayList<>();
                                    int targetCount = targets.size();
                                    int targetIndex = 0;
                                    while (targetIndex < targetCount) {
                                        Object item = targets.get(targetIndex);
                                        targetIndex++;
                                        Pair target = (Pair) item;
                                        String assetId = (String) target.getFirst();
                                        Uri uri = (Uri) target.getSecond();
                                        // Document URIs are removed directly; when deleteDocument
                                        // returns false, the assetId is just left out of deleted
                                        // and no error is raised.
                                        if (DocumentsContract.isDocumentUri(activity.getGalleryStore().context, uri)) {
                                            if (DocumentsContract.deleteDocument(activity.getGalleryStore().resolver, uri)) {
                                                deleted.add(assetId);
                                            }
                                            continue;
                                        }
                                        // Media items that are not documents need the user's consent on the UI thread.
                                        protectedItems.add(new Pair(assetId, uri));
                                    }
                                    // When nothing needs consent, the deleted ids are the whole
                                    // answer; otherwise DeleteRequestTask receives the result, the protected
                                    // list and the ids deleted so far, and answers on the UI
                                    // thread.
                                    if (protectedItems.isEmpty()) {
                                        result.success(deleted);
                                        return;
                                    }
                                    activity.runOnUiThread(new DeleteRequestTask(activity, protectedItems, result, deleted, 4));
                                    return;
                                }
                            case "openSettings":
                                // The result object goes with the UI-thread task, so nothing is
                                // answered on this worker thread.
                                activity.runOnUiThread(new OpenSettingsTask(22, activity, result));
                                return;
                            case "list":
                                {
                                    String userId = (String) call.argument("userId");
                                    if (userId == null) {
                                        throw new IllegalArgumentException("Missing account ID");
                                    }
                                    // Saved assets are always returned. Gallery rows are added
                                    // only with media permission, and only for this user when no
                                    // saved asset has their assetId. For example, saved [a1] plus
                                    // gallery rows a1 and a2 for the user and a3 for another user
                                    // gives items [a1, a2].
                                    List saved = activity.getGalleryStore().listAssets(userId);
                                    ArrayList items = new ArrayList<>(saved);
                                    if (activity.hasMediaPermission()) {
                                        Object itemsValue = activity.queryGalleryItems().get("items");
                                        List imported;
                                        if (itemsValue instanceof List) {
                                            imported = (List) itemsValue;
                                        } else {
                                            imported = null;
                                        }
                                        if (imported != null) {
                                            galleryItems = imported;
                                        }
                                        int capacity = CollectionsKt.collectionSizeOrDefault(items, 10);
                                        ArrayList savedIds = new ArrayList<>(capacity);
                                        int savedCount = items.size();
                                        int savedIndex = 0;
                                        while (savedIndex < savedCount) {
                                            Object item = items.get(savedIndex);
                                            savedIndex++;
                                            savedIds.add(((Map) item).get("assetId"));
                                        }
                                        // savedIds holds each saved row's assetId, and the lookup
                                        // below tests gallery rows against the set CollectionsKt.toSet builds
                                        // from them.
                                        Set known = CollectionsKt.toSet(savedIds);
                                        ArrayList recovered = new ArrayList<>();
                                        Iterator iterator = galleryItems.iterator();
                                        while (iterator.hasNext()) {
                                            Object item = iterator.next();
                                            Map row = (Map) item;
                                            if (Intrinsics.areEqual(row.get("userId"), userId) && !known.contains(row.get("assetId"))) {
                                                recovered.add(item);
                                            }
                                        }
                                        items.addAll(recovered);
                                    }
                                    // The reply is a map built by MapsKt.mapOf from a status entry of ok
                                    // and the merged items.
                                    result.success(MapsKt.mapOf(new Pair("status", "ok"), new Pair("items", items)));
                                    return;
                                }
                            case "read":
                                {
                                    String uriString = (String) call.argument("uri");
                                    if (uriString == null) {
                                        throw new IllegalArgumentException("Missing creation URI");
                                    }
                                    // A malformed or missing uri argument is caught before
                                    // GalleryStore is called; the bytes come straight from
                                    // readBytes for the parsed URI.
                                    Uri uri = Uri.parse(uriString);
                                    GalleryStore store = activity.getGalleryStore();
                                    result.success(store.readBytes(uri));
                                    return;
                                }
                            case "save":
                                {
                                    GalleryStore store = activity.getGalleryStore();
                                    String userId = (String) call.argument("userId");
                                    String jobId = (String) call.argument("jobId");
                                    String assetId = (String) call.argument("assetId");
                                    String mimeTypeValue = (String) call.argument("mimeType");
                                    // Only bytes are required; userId, jobId and assetId may be
                                    // null and go to saveCreation as they are, while a missing
                                    // mimeType becomes image/png.
                                    String mimeType = mimeTypeValue == null ? "image/png" : mimeTypeValue;
                                    byte[] bytes = (byte[]) call.argument("bytes");
                                    if (bytes == null) {
                                        throw new IllegalArgumentException("Missing creation bytes");
                                    }
                                    result.success(store.saveCreation(userId, jobId, assetId, mimeType, bytes));
                                    return;
                                }
                            case "location":
                                {
                                    GalleryStore store = activity.getGalleryStore();
                                    String userId = (String) call.argument("userId");
                                    if (userId == null) {
                                        throw new IllegalArgumentException("Missing account ID");
                                    }
                                    result.success(store.getFolderName(userId));
                                    return;
                                }
                            default:
                                break;
                        }
                        result.notImplemented();
                    } catch (Exception error) {
                        String message = error.getMessage();
                        result.error("GALLERY_ERROR", message == null ? "Gallery operation failed" : message, null);
                    }
                    return;
                }
            case 1:
                {
                    p0_2 source = (p0_2) first;
                    ImmutableList.Builder builder = (ImmutableList.Builder) second;
                    e0_2 period = (e0_2) third;
                    // The requireNonNull checks below fail fast when state.g or state.d is unset,
                    // before any tracker field is changed.
                    n1.d_2 state = source.c;
                    ImmutableList periods = builder.build();
                    k.r_2 tracker = state.d;
                    l0_2 owner = state.g;
                    Objects.requireNonNull(owner);
                    Objects.requireNonNull(tracker);
                    // tracker.b is replaced on every run, even when periods is empty.
                    tracker.b = ImmutableList.copyOf(periods);
                    // tracker.e and tracker.f are set only for a non-empty list; with an empty
                    // list they keep their earlier values.
                    if (!periods.isEmpty()) {
                        tracker.e = (e0_2) periods.get(0);
                        // period is null-checked only in this branch, so a null period passes when
                        // the list is empty.
                        Objects.requireNonNull(period);
                        tracker.f = period;
                    }
                    // tracker.d is built once from b, e and a and then reused on later runs.
                    if (tracker.d == null) {
                        tracker.d = k.r_2.d(owner, (ImmutableList) tracker.b, (e0_2) tracker.e, (o0_2) tracker.a);
                    }
                    // h is called last so it sees the fields set above.
                    tracker.h(((b0_2) owner).j());
                    return;
                }
            case 2:
                {
                    AudioTrack audioTrack = (AudioTrack) first;
                    Handler handler = (Handler) second;
                    n_2 listener = (n_2) third;
                    try {
                        // flush comes before release; the finally block runs whether these succeed
                        // or throw, so the listener post and the counter decrement happen in every
                        // case.
                        audioTrack.flush();
                        audioTrack.release();
                    } finally {
                        // The post is skipped when the handler's thread has already died.
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new f_2(19, listener));
                        }
                        // The shared release executor is shut down once no release is pending.
                        synchronized (x.r) {
                            // With x.t at 2, the first finished release leaves 1 and keeps the
                            // executor; the second reaches 0, shuts the executor down and sets x.s
                            // to null. Holding the x.r lock keeps two releases from decrementing
                            // at once.
                            if (--x.t == 0) {
                                ExecutorService executor = x.s;
                                Objects.requireNonNull(executor);
                                executor.shutdown();
                                x.s = null;
                            }
                        }
                    }
                    return;
                }
            case 3:
                {
                    ViewGroup container = (ViewGroup) first;
                    View view = (View) second;
                    y0.f_2 operation = (y0.f_2) third;
                    // endViewTransition runs before c is called on the operation, so the view has
                    // left the container's transition state by then.
                    container.endViewTransition(view);
                    ((w0_2) operation.c.a).c(operation);
                    return;
                }
            default:
                {
                    y1.f_2 entry = (y1.f_2) first;
                    String value = (String) second;
                    e_2 target = (e_2) third;
                    // entryState.c takes the new value before any saved state is stored or
                    // controller.h runs.
                    y1.q_2 entryState = (y1.q_2) entry.e.getSecond();
                    s_2 controller = entryState.d;
                    entryState.c = value;
                    g0_2 savedState = target.B();
                    // When target.B returns saved state, it is stored in host.t.n under target.h()
                    // and controller.G is set to true; a null state skips both steps.
                    if (savedState != null) {
                        y1.n_2 host = controller.o;
                        int id = target.h();
                        host.t.n.put(id, savedState);
                        controller.G = true;
                    }
                    // controller.h runs whether or not saved state was stored.
                    controller.h();
                    return;
                }
        }
    }
}
