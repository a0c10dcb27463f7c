/*
 * Serves folder documents for tests from a real directory, so code using DocumentsContract can
 * list and create folders. tree() must run first: it sets the shared root, creates the
 * "primary:tree" folder, and registers the provider as "test.docs". Queries return one row, or one
 * row per child for "/children" Uris. call() creates a folder and returns its Uri.
 */
package share.apk.extractor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * A documents provider for tests: document ids are paths of folders below root, "primary:tree"
 * the tree's own, named as the external storage provider names them.
 */
public class TestDocs extends ContentProvider {
    /**
     * Shared by all calls and set by tree(); document ids are paths relative to it.
     */
    static File root;

    public static Uri tree(File folder) {
        root = folder;
        // A folder whose name is the tree's document id, so that id resolves to a real directory.
        new File(folder, "primary:tree").mkdirs();
        Robolectric.setupContentProvider(TestDocs.class, "test.docs");
        return DocumentsContract.buildTreeDocumentUri("test.docs", "primary:tree");
    }

    private static void add(MatrixCursor cursor, String id) {
        File file = new File(root, id);
        // Every row describes a folder that accepts new documents; MatrixCursor skips columns
        // absent from the caller's projection.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR).add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String id = DocumentsContract.getDocumentId(uri);
        // A document Uri gives its own row; a "/children" Uri gives one row per entry, with ids
        // such as "primary:tree/a".
        if (!uri.getPath().endsWith("/children")) add(cursor, id);
        else for (String name : new File(root, id).list()) add(cursor, id + "/" + name);
        return cursor;
    }

    /** DocumentsContract.createDocument, for folders. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri parent = extras.getParcelable("uri");
        // Example: parent "primary:tree" and display name "Backup" give the id
        // "primary:tree/Backup".
        String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
        Bundle out = new Bundle();
        // The Uri is returned only when mkdir creates the folder; if it already exists, the bundle
        // is empty.
        if (new File(root, id).mkdir()) out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
        return out;
    }

    /**
     * Nothing needs loading, since every answer is read from the filesystem.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
