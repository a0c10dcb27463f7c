/*
 * Runnable posted for each accepted connection; it passes the sending server to onStart.
 */
package app.server;

public class StartNotifier implements Runnable
{
    public final ShareServer.SendThread sender;
    public StartNotifier(ShareServer.SendThread sender)
    {
        this.sender = sender;
    }
    @Override
    public void run()
    {
        sender.owner.listener.onStart(sender.owner);
    }
}
