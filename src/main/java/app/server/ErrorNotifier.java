/*
 * Runnable posted when the send thread finishes without being stopped; it hands the listener the
 * error text collected for all files.
 */
package app.server;

public class ErrorNotifier implements Runnable
{
    public final ShareServer.SendThread sender;
    public ErrorNotifier(ShareServer.SendThread sender)
    {
        this.sender = sender;
    }
    @Override
    public void run()
    {
        sender.owner.listener.onError(sender.getErrors().toString());
    }
}
