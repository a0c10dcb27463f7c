/*
 * Runnable posted when a file begins streaming. When it runs on the UI handler, it passes the send
 * thread's byte counters and that file's name to onProgress.
 */
package app.server;

import app.model.ArchiveFile;

public class FileStartNotifier implements Runnable
{
    public final ArchiveFile file;
    public final ShareServer.SendThread sender;
    public FileStartNotifier(ShareServer.SendThread sender, ArchiveFile file) {
        this.sender = sender;
        this.file = file;
    }
    @Override
    public void run()
    {
        sender.owner.listener.onProgress(sender.getSentBytes(), sender.getTotalSize(), file.getName());
    }
}
