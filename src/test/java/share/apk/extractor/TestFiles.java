/*
 * Lets tests pass real local files as content Uris under Robolectric. uri registers this provider
 * for the test.files authority and puts the file's absolute path into the Uri path. query and
 * openFile read that path back, giving a single row of path, name and size, or a read-only
 * descriptor.
 */
package share.apk.extractor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/** A content provider for tests: content://test.files/<path> is the file at that path. */
public class TestFiles extends ContentProvider {
    public static Uri uri(File file) {
        Robolectric.setupContentProvider(TestFiles.class, "test.files");
        return Uri.parse("content://test.files" + file.getAbsolutePath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "_size"});
        // Projection and selection are ignored; a missing file still gets a row, with size 0 from
        // File.length.
        cursor.addRow(new Object[]{file.getPath(), file.getName(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
