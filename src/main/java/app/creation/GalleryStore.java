/*
 * Saves generated media files for an account and lists them back, using either a document tree or
 * MediaStore under Documents/SylaVia with one subfolder per media kind. saveCreation builds a file
 * name from the account, job and asset IDs; buildAssetInfo parses that same shape back into a
 * record, so listAssets recovers only files this naming produces. Before writing, saveCreation
 * calls listAssets and returns an existing URI for the same asset ID. With a tree URI stored under
 * "tree_" plus the account ID, files go into that tree; otherwise they go through MediaStore.
 * listAssets also scans every tree URI held in the JSON array under "history_" plus the account
 * ID.
 */
package app.creation;


import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;

/** Stores and lists Creations with SAF first and an older Documents fallback. */
public final class GalleryStore {
    /**
     * Folder name placed under the public Documents directory, used both in MediaStore relative
     * paths and in pre-Android 10 absolute file paths.
     */
    private static final String folder = "SylaVia";
    /**
     * getTreeUri reads the key made of this prefix and the account ID, for example "tree_acc-1".
     */
    private static final String tree_prefix = "tree_";
    /**
     * The value under this prefix plus the account ID is parsed by listAssets as a JSON array of
     * URI strings, each scanned as a document tree.
     */
    private static final String history_prefix = "history_";

    public final Context context;

    public final ContentResolver resolver;

    /**
     * Preferences file "creation_locations", opened with MODE_PRIVATE, holding both
     * the tree and history keys.
     */
    public final SharedPreferences prefs;

    /**
     * Accepts one or more ASCII letters, digits or hyphens; validateId uses it for account, job
     * and asset IDs. Because underscores are excluded, joining the three IDs with '_' in a file
     * name can be split back unambiguously.
     */
    public final Regex accountIdPattern;

    /**
     * Groups 1 to 3 are account, job and asset ID; for example "sylavia-play_acc-1_job7_a9.png"
     * gives acc-1, job7 and a9. The extension must be lowercase letters or digits.
     */
    public final Regex assetNamePattern;

    /**
     * Maps a MIME type to a pair whose first value is the subfolder name and second the file
     * extension, as read in saveCreation.
     */
    public final Map<String, Pair<String, String>> types;

    public GalleryStore(Context context) {
        super();
        this.context = context;
        this.resolver = context.getContentResolver();
        this.prefs = context.getSharedPreferences("creation_locations", Context.MODE_PRIVATE);
        this.accountIdPattern = new Regex("[A-Za-z0-9-]+");
        this.assetNamePattern =
                new Regex("sylavia-play_([A-Za-z0-9-]+)_([A-Za-z0-9-]+)_([A-Za-z0-9-]+)\\.[a-z0-9]+");
        // Each extension appears once, so buildAssetInfo can match at most one entry by extension.
        // "audio/ogg" is stored with extension "opus", so saved Ogg audio gets a ".opus" name.
        // MIME types not listed here are refused by saveCreation and dropped by buildAssetInfo.
        this.types = MapsKt.mapOf(new Pair<>("image/png",
                new Pair<>("Images", "png")), new Pair<>("image/jpeg",
                new Pair<>("Images", "jpg")), new Pair<>("image/webp",
                new Pair<>("Images", "webp")), new Pair<>("video/mp4",
                new Pair<>("Videos", "mp4")), new Pair<>(
                "video/quicktime", new Pair<>("Videos", "mov")),
                new Pair<>("video/webm", new Pair<>("Videos", "webm")),
                new Pair<>("audio/mpeg", new Pair<>("Audio", "mp3")),
                new Pair<>("audio/wav", new Pair<>("Audio", "wav")),
                new Pair<>("audio/flac", new Pair<>("Audio", "flac")),
                new Pair<>("audio/ogg", new Pair<>("Audio", "opus")),
                new Pair<>("audio/mp4", new Pair<>("Audio", "m4a")),
                new Pair<>("audio/aac", new Pair<>("Audio", "aac")));
    }

    /**
     * matches() requires the whole string to fit accountIdPattern, so null, an empty string or
     * "abc_1" all fail. On success it returns at once; on failure it passes "Invalid " plus the
     * label in an IllegalArgumentException.
     */
    public final void validateId(String value, String label) {
        boolean isValid = false;
        if (value != null) {
            Regex pattern = this.accountIdPattern;
            pattern.getClass();
            java.util.regex.Matcher matcher = pattern.toPattern().matcher(value);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        if (isValid) {
            return;
        }
        throw new IllegalArgumentException("Invalid ".concat(label));
    }

    /**
     * Searches only the direct children of the tree's root document for a directory with this
     * exact name and returns its document ID. When none exists it returns null if create is false;
     * otherwise it creates the directory under the root. If creation yields null, a message naming
     * the folder goes out in an IllegalStateException.
     */
    public final String findOrCreateFolder(Uri tree, String name, boolean create) throws
            IOException {
        String rootId = DocumentsContract.getTreeDocumentId(tree);
        rootId.getClass();
        List<Map<String, Object>> children = listChildren(tree, rootId);
        Map<String, Object> child = null;
        // The first child matching both name and directory MIME wins; a plain file with the same
        // name is skipped.
        for (Map<String, Object> obj : children) {
            if (Intrinsics.areEqual(obj.get("name"), name) && Intrinsics.areEqual(obj.get("mime"),
                    "vnd.android.document/directory")) {
                child = obj;
                break;
            }
        }
        if (child != null) {
            Object oid = child.get("id");
            oid.getClass();
            return (String) oid;
        }
        if (!create) {
            return null;
        }
        Uri parent = DocumentsContract.buildDocumentUriUsingTree(tree, rootId);
        Uri created = DocumentsContract.createDocument(
                this.resolver, parent, "vnd.android.document/directory", name);
        if (created != null) {
            return DocumentsContract.getDocumentId(created);
        }
        throw new IllegalStateException("Could not create " + name + " folder");
    }

    /**
     * Queries the child documents of one document in a tree and turns each row into a map with
     * keys id, name, mime, date and size. A null cursor gives an empty list.
     */
    public final ArrayList<Map<String, Object>> listChildren(
            Uri tree, String documentId) throws IOException {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, documentId);
        // Columns are read by index 0 to 4, so this order must match the getString and getLong
        // calls below.
        String[] projection = {
                "document_id", "_display_name", "mime_type", "last_modified", "_size"
        };
        ArrayList<Map<String, Object>> output = new ArrayList<>();
        Cursor cursor = this.resolver.query(children, projection, null, null, null);
        if (cursor == null) {
            return output;
        }
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                Pair<String, Object> idPair = new Pair<>("id", id);
                String name = cursor.getString(1);
                Pair<String, Object> namePair = new Pair<>("name", name);
                String mime = cursor.getString(2);
                // A missing MIME becomes application/octet-stream, which is never a directory
                // MIME, so such children never count as folders in findOrCreateFolder.
                if (mime == null) {
                    mime = "application/octet-stream";
                }
                Pair<String, Object> mimePair = new Pair<>("mime", mime);
                // Null last_modified or _size values become 0 rather than failing the row.
                long date = cursor.isNull(3) ? 0L : cursor.getLong(3);
                Pair<String, Object> datePair = new Pair<>("date", date);
                long size = cursor.isNull(4) ? 0L : cursor.getLong(4);
                Map<String, Object> row = MapsKt.mapOf(
                        idPair, namePair, mimePair, datePair, new Pair<>("size", size));
                output.add(row);
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(cursor, th);
            }
        }
        cursor.close();
        return output;
    }

    /**
     * Returns null when no tree URI is stored for the account; the account ID is checked before
     * building the key.
     */
    public final Uri getTreeUri(String accountId) {
        validateId(accountId, "account ID");
        String key = tree_prefix.concat(accountId);
        String raw = this.prefs.getString(key, null);
        return raw != null ? Uri.parse(raw) : null;
    }

    /**
     * Turns a file name into an asset record, or returns null when the name does not fit
     * assetNamePattern or its first group is not userId. A file named for account "u2" is
     * therefore ignored when listing for "u1".
     */
    public final Map<String, Object> buildAssetInfo(
            String userId, String name, String mime, Uri uri, long createdAt, long size) {
        MatchResult matchResult = this.assetNamePattern.matchEntire(name);
        if (matchResult == null) {
            return null;
        }
        // getGroupValues() yields the match groups, indexed from 1 as used below.
        List<String> groups = matchResult.getGroupValues();
        if (!Intrinsics.areEqual(groups.get(1), userId)) {
            return null;
        }

        // Prefer the MIME type that belongs to the file's extension.
        Iterator<Map.Entry<String, Pair<String, String>>> typesIter = this.types.entrySet().iterator();
        Map.Entry<String, Pair<String, String>> matching = null;
        while (true) {
            if (!typesIter.hasNext()) {
                matching = null;
                break;
            }
            Map.Entry<String, Pair<String, String>> entry = typesIter.next();
            if (Intrinsics.areEqual(entry.getValue().getSecond(), StringsKt.substringAfterLast(name, '.', name))) {
                matching = entry;
                break;
            }
        }

        String exactMime = matching == null ? null : matching.getKey();
        // When no entry matches the extension, the reported mime is kept only if it is itself a
        // key of types. Otherwise the file is dropped, so a name ending in an unlisted extension
        // with an unlisted MIME never appears in listings.
        if (exactMime == null) {
            if (!this.types.containsKey(mime)) {
                exactMime = null;
            } else {
                exactMime = mime;
            }
            if (exactMime == null) {
                return null;
            }
        }

        // Groups 1, 2 and 3 fill userId, jobId and assetId. Width and height are set to 0 and are
        // not read from the file.
        Object userIdFromGroup = groups.get(1);
        Object jobId = groups.get(2);
        Object assetId = groups.get(3);
        Pair<String, Object> userIdPair =
                    new Pair<>("userId", userIdFromGroup);
        Pair<String, Object> jobIdPair =
                    new Pair<>("jobId", jobId);
        Pair<String, Object> assetIdPair =
                    new Pair<>("assetId", assetId);
        Pair<String, Object> uriPair = new Pair<>("uri", uri.toString());
        Pair<String, Object> mimeTypePair =
                    new Pair<>("mimeType", exactMime);
        Pair<String, Object> createdAtPair =
                    new Pair<>("createdAt", createdAt);
        Pair<String, Object> displayNamePair =
                    new Pair<>("displayName", name);
        Pair<String, Object> byteSizePair =
                    new Pair<>("byteSize", size);
        Pair<String, Object> widthPair = new Pair<>("width", 0);
        Pair<String, Object> heightPair = new Pair<>("height", 0);
        return MapsKt.mapOf(userIdPair,
                    jobIdPair,
                    assetIdPair,
                    uriPair,
                    mimeTypePair,
                    createdAtPair,
                    displayNamePair,
                    byteSizePair,
                    widthPair,
                    heightPair
                );
    }

    /**
     * Collects this account's assets from two sources: MediaStore rows under
     * Documents/SylaVia/<Images|Videos|Audio>/, then every tree URI in the stored history. Records
     * are keyed by asset ID in a LinkedHashMap, so a later hit with the same asset ID replaces the
     * earlier record but keeps its original position. Tree results therefore win over MediaStore
     * ones for the same asset.
     */
    public final List<Map<String, Object>> listAssets(String accountId)
            throws IOException, JSONException {
        validateId(accountId, "account ID");
        Map<String, Map<String, Object>> assets = new LinkedHashMap<>();
        // Android 10 and later query the primary external volume by name; older versions use the
        // "external" volume.
        Uri files = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Files.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Files.getContentUri("external");

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE
        };

        List<String> folders;

        // Below Android 10 the MediaStore pass depends on holding read or write external storage
        // permission; with neither, an empty list is iterated instead of the three folder names.
        boolean useScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (!useScopedStorage) {
            boolean hasReadPermission = context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            boolean hasWritePermission = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            if (!hasReadPermission && !hasWritePermission) {
                folders = CollectionsKt.emptyList();
            } else {
                folders = ArraysKt.asList(new String[]{"Images", "Videos", "Audio"});
            }
        } else {
            folders = ArraysKt.asList(new String[]{"Images", "Videos", "Audio"});
        }

        Iterator<String> foldersIter = folders.iterator();

        while (foldersIter.hasNext()) {
            String folderName = foldersIter.next();
            // On Android 10 and later rows match RELATIVE_PATH exactly, for example
            // "Documents/SylaVia/Images/". Older versions match the DATA path with LIKE and a
            // trailing %, which also matches files in deeper subfolders.
            String relativePath = Environment.DIRECTORY_DOCUMENTS + "/" + folder + "/" + folderName + "/";
            String selection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.MediaColumns.RELATIVE_PATH + " = ?"
                    : MediaStore.MediaColumns.DATA + " LIKE ?";
            String[] args = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new String[]{relativePath}
                    : new String[]{
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) +
                        "/" + folder + "/" + folderName + "/%"
            };
            try (Cursor localCursor = this.resolver.query(files, projection, selection, args, null)) {
                if (localCursor != null) {
                    while (localCursor.moveToNext()) {
                        String name = localCursor.getString(1);
                        String mime = localCursor.getString(2);
                        // A null MIME becomes "", which is not a key of types, so such a file is
                        // kept only if its extension matches an entry.
                        if (mime == null) {
                            mime = "";
                        }
                        Uri assetUri = ContentUris.withAppendedId(files, localCursor.getLong(0));

                        Map<String, Object> assetInfo = buildAssetInfo(
                                accountId,
                                name,
                                mime,
                                assetUri,
                                localCursor.getLong(3) * 1000,
                                localCursor.getLong(4)
                        );
                        if (assetInfo == null) {
                            continue;
                        }
                        // buildAssetInfo always sets assetId from group 3 when it returns a
                        // record, so the getClass null check does not fail here.
                        Object keyData = assetInfo.get("assetId");
                        keyData.getClass();
                        String assetId = (String)keyData;
                        assets.put(assetId, assetInfo);
                    }
                }
            }
        }

        String jsonString;
        // A missing history key reads as "[]", which gives no trees. A stored value that is not a
        // JSON array makes the JSONArray constructor throw JSONException out of this method.
        validateId(accountId, "account ID");
        String historyKey = history_prefix.concat(accountId);
        String rawHistory = this.prefs.getString(historyKey, "[]");
        if (rawHistory != null) {
            jsonString = rawHistory;
        } else {
            jsonString = "[]";
        }
        JSONArray jsonArray = new JSONArray(jsonString);

        IntRange historyRange = RangesKt.until(0, jsonArray.length());
        List<Uri> uris = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(historyRange, 10));
        IntIterator historyRangeIter = historyRange.iterator();

        while (historyRangeIter.hasNext()) {
            // Each history element is read with getString and parsed as a Uri.
            uris.add(Uri.parse(jsonArray.getString(historyRangeIter.nextInt())));
        }

        // The LinkedHashSet removes repeated URIs while keeping first-seen order, so each tree is
        // scanned once.
        List<Uri> uniqueUris = CollectionsKt.toList(new LinkedHashSet<>(uris));
        Iterator<Uri> uniqueUrisIter = uniqueUris.iterator();

        while (uniqueUrisIter.hasNext()) {
            Uri tree = uniqueUrisIter.next();
            // A tree that raises SecurityException is skipped and the remaining trees are still
            // scanned. Other exceptions, such as IOException, leave the method.
            try {
                Iterator<String> treeFoldersIter = ArraysKt.asList(new String[]{"Images", "Videos", "Audio"}).iterator();
                while (treeFoldersIter.hasNext()) {
                    String folderName = treeFoldersIter.next();
                    // create is false, so listing never adds folders to a tree; a tree lacking one
                    // of the three subfolders simply contributes nothing for it.
                    String parentId = findOrCreateFolder(tree, folderName, false);
                    if (parentId == null) {
                        continue;
                    }
                    List<Map<String, Object>> children = listChildren(tree, parentId);
                    Iterator<Map<String, Object>> childrenIter = children.iterator();
                    while (childrenIter.hasNext()) {
                        Map<String, Object> child = childrenIter.next();
                        Object idxObj = child.get("id");
                        idxObj.getClass();
                        String id = (String)idxObj;
                        // The child URI is built through the tree so it can be opened under that
                        // tree's granted access.
                        idxObj = DocumentsContract.buildDocumentUriUsingTree(tree, id);
                        Object value = child.get("name");
                        value.getClass();
                        String name = (String)value;
                        value = child.get("mime");
                        value.getClass();
                        String mime = (String)value;
                        idxObj.getClass();
                        Uri assetUri = (Uri)idxObj;
                        value = child.get("date");
                        value.getClass();
                        // Tree last_modified values are already in milliseconds, so they are
                        // passed unchanged, unlike the MediaStore seconds above.
                        long lastModified = ((Long)value).longValue();
                        value = child.get("size");
                        value.getClass();
                        long sizeBytes = ((Long)value).longValue();
                        Map<String, Object> assetInfo = buildAssetInfo(
                                accountId,
                                name,
                                mime,
                                assetUri,
                                lastModified,
                                sizeBytes
                        );
                        if (assetInfo == null) {
                            continue;
                        }
                        Object keyData = assetInfo.get("assetId");
                        keyData.getClass();
                        String assetId = (String)keyData;
                        assets.put(assetId, assetInfo);
                    }
                }
            } catch (SecurityException ignored) {
            }
        }
        // The list follows the order in which each asset ID was first inserted.
        Collection<Map<String,Object>> values = assets.values();
        values.getClass();
        return CollectionsKt.toList(values);
    }

    /**
     * Returns a label for where the account's creations go. With no stored tree it returns
     * "Documents/SylaVia". For a primary-volume tree it returns the relative path; otherwise it
     * returns the tree root's display name with " (selected folder)" appended. Any Exception gives
     * "Selected folder".
     */
    public final String getFolderName(String accountId) {
        Uri uri = getTreeUri(accountId);
        if (uri == null) {
            return "Documents/SylaVia";
        }
        try {
            String documentId = DocumentsContract.getTreeDocumentId(uri);
            documentId.getClass();
            // Tree document IDs of the form "primary:<path>" take the shortcut; other volumes fall
            // through to the display-name query.
            if (documentId.startsWith("primary:")) {
                String relative = StringsKt.removePrefix(documentId, "primary:");
                // Trims '/' from both ends of the relative path.
                int startIndex = 0;
                int endIndex = relative.length() - 1;
                boolean startedTrimming = false;
                // startIndex advances over leading slashes until a non-slash sets startedTrimming;
                // then endIndex moves back over trailing slashes. For "/Pictures/Out/" the first
                // pass stops at 'P', the second removes the final '/', leaving "Pictures/Out".
                while (startIndex <= endIndex) {
                    boolean currentIsSlash;
                    char currentChar = relative.charAt(startedTrimming ? endIndex : startIndex);
                    char slashChar = '/';
                    boolean foundSlash = false;
                    for (int slashIdx = 0; slashIdx < 1; slashIdx++) {
                        if (currentChar == slashChar) {
                            foundSlash = true;
                            break;
                        }
                    }
                    currentIsSlash = foundSlash;
                    if (!startedTrimming) {
                        if (!currentIsSlash) {
                            startedTrimming = true;
                        } else {
                            startIndex++;
                        }
                    } else {
                        if (!currentIsSlash) {
                            break;
                        } else {
                            endIndex--;
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (int i = startIndex; i <= endIndex; i++) {
                    sb.append(relative.charAt(i));
                }
                String candidatePath = sb.toString();

                // An empty or all-slash path, such as the volume root, yields an empty string and
                // falls through to the display-name query.
                if (candidatePath.length() > 0) {
                    return candidatePath;
                }
            }
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId);
            String columns[] = {OpenableColumns.DISPLAY_NAME};
            Cursor cursor = this.resolver.query(documentUri, columns, null, null, null);
            // A null cursor or a cursor with no rows gives the generic "Selected folder" label.
            if (cursor == null) {
                return "Selected folder";
            } else {
                String name;
                try {
                    boolean hasData = cursor.moveToFirst();
                    if (hasData) {
                        name = cursor.getString(0) + " (selected folder)";
                    } else {
                        name = "Selected folder";
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(cursor, th);
                    }
                }
                cursor.close();
                return name;
            }
        } catch (Exception ignored) {
            return "Selected folder";
        }
    }

    public final byte[] readBytes(Uri uri) throws IOException {
        byte[] bytes = null;
        String scheme = uri.getScheme();
        if (!Intrinsics.areEqual(scheme, "content")) {
            throw new IllegalArgumentException("Invalid creation URI");
        }
        InputStream inputStream = this.resolver.openInputStream(uri);
        if (inputStream == null) {
            throw new IllegalStateException("Creation is no longer in the selected folder");
        }
        try {
            // available() is only an estimate, so it just sizes the initial buffer, with a floor
            // of DEFAULT_BUFFER_SIZE bytes; the buffer grows as needed.
            int expectedSize = Math.max(ConstantsKt.DEFAULT_BUFFER_SIZE, inputStream.available());

            ByteArrayOutputStream output =
                    new ByteArrayOutputStream(expectedSize);

            ByteStreamsKt.copyTo(inputStream, output, ConstantsKt.DEFAULT_BUFFER_SIZE);

            byte[] data = output.toByteArray();

            data.getClass();
            bytes = data;
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(inputStream, th);
            }
        }
        inputStream.close();
        return bytes;
    }

    /**
     * Writes one creation and returns its URI as a string, or returns an existing URI without
     * writing. For account "u1", job "j2", asset "a3" and image/png, the name is
     * "sylavia-play_u1_j2_a3.png" in the Images folder. That name fits assetNamePattern, so
     * listAssets finds the file again.
     */
    public final String saveCreation(String accountId,
                                     String jobId,
                                     String assetId,
                                     String mimeType,
                                     byte[] data) throws IOException, JSONException {
        validateId(accountId, "account ID");
        validateId(jobId, "job ID");
        validateId(assetId, "asset ID");

        // Only MIME types that are keys of types are accepted; any other passes "Unsupported
        // creation format" in an IllegalArgumentException.
        Pair<String, String> type = this.types.get(mimeType);
        if (type == null) {
            throw new IllegalArgumentException("Unsupported creation format");
        }
        String folderName = type.getFirst();
        String fileName =
                "sylavia-play_" + accountId + "_" + jobId + "_" + assetId + "." + type.getSecond();

        Iterable<Map<String, Object>> assets = listAssets(accountId);

        Map<String, Object> existing = null;
        // Matching is by asset ID alone. A second save of the same asset ID with another job ID or
        // format returns the first file's URI and writes nothing.
        for (Map<String, Object> assetLedger : assets) {
            if (Intrinsics.areEqual(assetLedger.get("assetId"), assetId)) {
                existing = assetLedger;
                break;
            }
        }

        if (existing != null) {
            Object uriObj = existing.get("uri");
            uriObj.getClass();
            return (String) uriObj;
        }

        Uri treeUri = getTreeUri(accountId);
        Uri createdUri;

        // With a stored tree, the file is created in that tree's subfolder, which is created on
        // demand because create is true.
        if (treeUri != null) {
            String folderId = findOrCreateFolder(treeUri, folderName, true);
            folderId.getClass();
            Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, folderId);
            createdUri = DocumentsContract.createDocument(this.resolver, parentUri, mimeType, fileName);
            if (createdUri == null) {
                throw new IllegalStateException("Could not create creation file");
            }
            try {
                OutputStream output = this.resolver.openOutputStream(createdUri, "w");
                if (output == null) {
                    throw new IllegalStateException("Could not write creation file");
                }
                try {
                    output.write(data);
                    output.flush();
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(output, th);
                    }
                }
                output.close();
            } catch (Exception exception) {
                DocumentsContract.deleteDocument(this.resolver, createdUri);
                throw exception;
            }
            return createdUri.toString();
        }

        // Without a chosen folder the file goes to the public Documents folder via MediaStore.
        Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Files.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Files.getContentUri("external");

        String pathRelative = Environment.DIRECTORY_DOCUMENTS + "/" + folder + "/" + folderName + "/";
        File legacyFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), folder + "/" + folderName + "/" + fileName);

        // This direct lookup by exact name also finds a file that the listing above did not
        // return, so the insert does not add a second copy under the same name.
        String selection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.MediaColumns.RELATIVE_PATH + " = ? AND " +
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?"
                : MediaStore.MediaColumns.DATA + " = ?";

        String[] args = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[]{pathRelative, fileName}
                : new String[]{legacyFile.getAbsolutePath()};

        try (Cursor cursor = this.resolver.query(collection, new String[]{MediaStore.Files.FileColumns._ID}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri existingUri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                return existingUri.toString();
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        // On Android 10 and later the row is inserted with IS_PENDING set to 1, which hides it
        // from other apps until the write completes. Older versions need the directory to exist
        // and record the absolute DATA path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, pathRelative);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            File fileParent = legacyFile.getParentFile();
            fileParent.getClass();
            // If the parent is not a directory and mkdirs fails, it throws an IllegalStateException
            // before anything is inserted.
            if (!fileParent.isDirectory() && !legacyFile.getParentFile().mkdirs()) {
                throw new IllegalStateException("Could not create SylaVia folder");
            }
            values.put(MediaStore.MediaColumns.DATA, legacyFile.getAbsolutePath());
        }

        createdUri = this.resolver.insert(collection, values);
        if (createdUri == null) {
            throw new IllegalStateException("Could not create creation file");
        }
        try {
            OutputStream stream = this.resolver.openOutputStream(createdUri, "w");
            if (stream == null) {
                throw new IllegalStateException("Could not write creation file");
            }
            try {
                stream.write(data);
                stream.flush();
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(stream, th);
                }
            }
            stream.close();
            // Clearing is_pending (the IS_PENDING column) only after the stream is closed makes
            // the file visible once complete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues finishValues = new ContentValues();
                finishValues.put("is_pending", 0);
                this.resolver.update(createdUri, finishValues, null, null);
            }
            return createdUri.toString();
        } catch (Exception exception) {
            this.resolver.delete(createdUri, null, null);
            throw exception;
        }
    }
}
