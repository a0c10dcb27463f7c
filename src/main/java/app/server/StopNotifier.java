/*
 * A Runnable that tells the server's listener the server stopped, on whatever thread runs it.
 */
package app.server;

public class StopNotifier implements Runnable
{
    public final ShareServer server;
    public StopNotifier(ShareServer server)
    {
        this.server = server;
    }
    @Override
    public void run()
    {
        server.listener.onStopped();
    }
}
