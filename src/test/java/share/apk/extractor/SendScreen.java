package share.apk.extractor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import share.apk.extractor.activities.FileSendActivity;

/** Does Android's part for the send screen: settings, the share intent, the main looper, a phone. */
public class SendScreen {
    public static final int PORT = 46565;

    /**
     * Points the port and both broadcast addresses at this machine (127.0.0.4, in hotspot mode
     * 127.0.0.5), with Wi-Fi connected or not. Phones answer from their own loopback address.
     */
    public static Context settings(int port, boolean wifi) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("port", port)
                .putString("broadcast_address", "127.0.0.4").putString("hotspot_broadcast_address", "127.0.0.5").commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifi) shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return context;
    }

    /** Starts the send screen as the share sheet does, with an ACTION_SEND_MULTIPLE of these Uris. */
    public static FileSendActivity start(Uri... uris) {
        ArrayList<Uri> list = new ArrayList<>(java.util.Arrays.asList(uris));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        FileSendActivity activity = Robolectric.buildActivity(FileSendActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static Uri[] files(String... paths) {
        Uri[] uris = new Uri[paths.length];
        for (int i = 0; i < paths.length; i++) uris[i] = Uri.fromFile(new File(paths[i]));
        return uris;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The title and message of the dialog on top, or "" when none is showing. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView title = dialog.findViewById(R.id.alertTitle), message = dialog.findViewById(android.R.id.message);
        return title.getText() + "\n" + (message == null ? "" : message.getText());
    }

    /** A phone on this machine at the given loopback address, sharing the screen's UDP port. */
    public static DatagramSocket phone(String ip) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ip, PORT));
        socket.setSoTimeout(10_000);
        return socket;
    }

    public static void send(DatagramSocket phone, String name, int type) throws Exception {
        byte[] data = ("1:0:" + name + ":" + type + ":null").getBytes(StandardCharsets.UTF_8);
        phone.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), PORT));
    }

    public static String receive(DatagramSocket phone) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[65507], 65507);
        phone.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /** A phone's TCP connection to the screen for the next file. */
    public static Socket connect(String ip) throws Exception {
        Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), PORT, InetAddress.getByName(ip), 0);
        socket.setSoTimeout(10_000);
        return socket;
    }

    /** Leaves the screen, as the home button does. */
    public static void leave() {
        if (FileSendActivity.instance != null) FileSendActivity.instance.finish();
    }
}
