package app.server;

public class DevicesNotifier implements Runnable
{
    public final ShareServer server;
    public DevicesNotifier(ShareServer server)
    {
        this.server = server;
    }
    @Override
    public void run()
    {
        // The list is read when this runs, so it holds every change made before then.
        server.listener.onDevicesChanged(server.getDevices());
    }
}
