/*
 * Runnable posted after every 100 KB sent. It reads the send thread's counters when it runs, not
 * when posted, so the reported bytes may already be ahead.
 */
package app.server;

import app.model.ArchiveFile;

public class ProgressNotifier implements Runnable
{
    public final ArchiveFile file;
    public final ShareServer.SendThread sender;
    public ProgressNotifier(ShareServer.SendThread sender, ArchiveFile file) {
        this.sender = sender;
        this.file = file;
    }
    @Override
    public void run()
    {
        sender.owner.listener.onProgress(sender.getSentBytes(), sender.getTotalSize(), file.getName());
    }
}
