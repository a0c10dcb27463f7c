/*
 * A Runnable that reports a disconnect to the server's listener, on whatever thread runs it.
 */
package app.server;

public class DisconnectNotifier implements Runnable
{
    public final ShareServer server;
    public DisconnectNotifier(ShareServer server)
    {
        this.server = server;
    }
    @Override
    public void run()
    {
        server.listener.onDisconnected();
    }
}
