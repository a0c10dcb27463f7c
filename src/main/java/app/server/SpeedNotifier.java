/*
 * Runnable that carries a speed counted before posting and passes it unchanged to onSpeed.
 */
package app.server;

public class SpeedNotifier implements Runnable
{
    public final long speed;
    public final ShareServer.SendThread sender;
    public SpeedNotifier(ShareServer.SendThread sender, long speed)
    {
        this.sender = sender;
        this.speed = speed;
    }
    @Override
    public void run()
    {
        sender.owner.listener.onSpeed(speed);
    }
}
