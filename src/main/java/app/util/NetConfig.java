package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Network settings, read from the "settings" preferences.
 */
public class NetConfig
{
    public static final int DEFAULT_PORT = 6565;
    public static final String HOTSPOT_BROADCAST = "192.168.43.255";

    public static int getPort(Context context)
    {
        return preferences(context).getInt("port", DEFAULT_PORT);
    }

    /**
     * Returns where a broadcast meant for the given fixed address goes: the address itself unless
     * the "broadcast_address" (or, for the hotspot subnet, "hotspot_broadcast_address") setting
     * points it elsewhere.
     */
    public static String getBroadcastAddress(Context context, String address)
    {
        String key = HOTSPOT_BROADCAST.equals(address) ? "hotspot_broadcast_address" : "broadcast_address";
        return preferences(context).getString(key, address);
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
