package app.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One datagram of the discovery protocol, written as "1:millis:name:type:payload".
 * Types: 1 announce, 2 here-I-am, 3 leaving, 4 file list, 6 disconnected, 7 refused.
 */
public class Packet
{
    public static final int TYPE_FILE_LIST = 4;

    public final String name;
    public final int type;
    public final String payload;

    public Packet(String name, int type, String payload)
    {
        this.name = name;
        this.type = type;
        this.payload = payload;
    }

    /**
     * Parses a datagram's text; the payload may itself hold ':'.
     */
    public static Packet parse(String text)
    {
        String[] parts = text.split(":", 5);
        if (parts.length < 5) throw new IllegalArgumentException("Malformed packet: " + text);
        return new Packet(parts[2], Integer.parseInt(parts[3].trim()), parts[4]);
    }

    /**
     * The file list for the receiving phone: a JSON array of each file's name and size.
     */
    public static Packet create(Context context, List<ArchiveFile> files) throws JSONException
    {
        JSONArray list = new JSONArray();
        for (ArchiveFile file : files)
        {
            list.put(new JSONObject().put("name", file.getName()).put("size", file.getSize()));
        }
        return new Packet("MyDevice", TYPE_FILE_LIST, list.toString());
    }

    public String encode()
    {
        return "1:" + System.currentTimeMillis() + ":" + name + ":" + type + ":" + payload;
    }
}
