/*
 * Describes one archive source: exactly one of a file path, a content Uri with its Context, or an
 * already open stream, while the others stay null. openInputStream checks the stream first, then
 * the Uri, and otherwise opens the path with FileInputStream.
 */
package app.archive;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An archive to read: a file path, a content Uri or an already open stream.
 */
public class ArchiveFile
{
    public final String path;
    public final Context context;
    public final Uri uri;
    public final InputStream stream;

    public ArchiveFile(String path)
    {
        this(path, null, null, null);
    }

    public ArchiveFile(Context context, Uri uri)
    {
        this(null, context, uri, null);
    }

    public ArchiveFile(InputStream stream)
    {
        this(null, null, null, stream);
    }

    private ArchiveFile(String path, Context context, Uri uri, InputStream stream)
    {
        this.path = path;
        this.context = context;
        this.uri = uri;
        this.stream = stream;
    }

    public boolean isFileSource()
    {
        return path != null;
    }

    public boolean isContentSource()
    {
        return uri != null;
    }

    public boolean isStreamSource()
    {
        return stream != null;
    }

    public InputStream openInputStream() throws IOException
    {
        // The held stream is returned as it is, so a second call gets back the same stream,
        // already read as far as the first reader went.
        if (isStreamSource()) return stream;
        if (isContentSource()) return context.getContentResolver().openInputStream(uri);
        return new FileInputStream(path);
    }
}
