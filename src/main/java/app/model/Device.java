package app.model;

/**
 * A phone that answered the announce.
 */
public class Device
{
    public final String name;
    public final String ip;

    public Device(String name, String ip)
    {
        this.name = name;
        this.ip = ip;
    }
}
