/*
 * Wraps a file to send, either a java.io.File or a Uri with the Context that resolves it, and
 * gives its name, path, size and an input stream. Each getter tries the File first, then reads a
 * file: Uri straight from disk, and otherwise asks the content resolver through CommonUtils.
 */
package app.model;

import android.content.Context;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import app.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file to send: a File, or a Uri read through the content resolver.
 */
public class ArchiveFile
{
    public final File file;
    public final Context context;
    public final Uri uri;

    public ArchiveFile(File file)
    {
        this.file = file;
        this.context = null;
        this.uri = null;
    }

    public ArchiveFile(Context context, Uri uri)
    {
        this.file = null;
        this.context = context;
        this.uri = uri;
    }

    public boolean isFile()
    {
        return file != null;
    }

    public boolean isFileUri()
    {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    public boolean isContentUri()
    {
        return uri != null && "content".equalsIgnoreCase(uri.getScheme());
    }

    public String getName()
    {
        if (isFile()) return file.getName();
        String name = isContentUri() ? CommonUtils.queryColumn(context, uri, OpenableColumns.DISPLAY_NAME) : null;
        return TextUtils.isEmpty(name) ? uri.getLastPathSegment() : name;
    }

    /**
     * The file's path, or for a content Uri its data path when the provider has one.
     */
    public String getPath()
    {
        if (isFile()) return file.getAbsolutePath();
        if (isFileUri()) return uri.getPath();
        String path = CommonUtils.getDataPath(context, uri);
        // With no data path, the Uri's full string is returned in its place.
        return TextUtils.isEmpty(path) ? uri.toString() : path;
    }

    public long getSize()
    {
        if (isFile()) return file.length();
        if (isFileUri()) return new File(uri.getPath()).length();
        try
        {
            return Long.parseLong(CommonUtils.queryColumn(context, uri, OpenableColumns.SIZE));
        }
        catch (NumberFormatException e)
        {
            // A missing or non-numeric size column reads as 0; a null from queryColumn also lands
            // here, because Long.parseLong(null) throws NumberFormatException.
            return 0;
        }
    }

    public InputStream openStream() throws IOException
    {
        if (isFile()) return new FileInputStream(file);
        return context.getContentResolver().openInputStream(uri);
    }
}
