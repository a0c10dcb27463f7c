// Stand-in for the shrunk name of androidx's DocumentFile, as the app calls it; it hands on to
// androidx.documentfile.provider.DocumentFile.
package b.k.a;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

public class a_2 {
    public final DocumentFile file;

    public a_2(DocumentFile file) {
        this.file = file;
    }

    /** The document tree at treeUri. */
    public static a_2 a(Context context, Uri treeUri) {
        DocumentFile file = DocumentFile.fromTreeUri(context, treeUri);
        return file == null ? null : new a_2(file);
    }

    /** Whether the app may write here. */
    public boolean a() {
        return file.canWrite();
    }

    /** Creates a folder here, or returns null. */
    public a_2 a(String name) {
        DocumentFile folder = file.createDirectory(name);
        return folder == null ? null : new a_2(folder);
    }

    /** The child of that name, or null. */
    public a_2 b(String name) {
        DocumentFile child = file.findFile(name);
        return child == null ? null : new a_2(child);
    }

    public Uri e() {
        return file.getUri();
    }
}
