package share.apk.extractor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.model.Device;
import app.util.NetConfig;
import share.apk.extractor.activities.FileSendActivity;

/**
 * Starts the send screen as Android's share sheet would, for the files in -Dfiles (comma
 * separated), keeps it answering phones for -Dseconds, prints what it shows and writes
 * target/screen.png. Not a test: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void run() throws Exception {
        // The port comes from -Dport, with the app's default when none is given.
        int port = Integer.getInteger("port", NetConfig.DEFAULT_PORT);
        // commit writes synchronously, so the screen reads these addresses when it starts; they
        // override the loopback addresses that settings() just stored.
        SendScreen.settings(port, true).getSharedPreferences("settings", 0).edit()
                .putString("broadcast_address", "127.0.0.1").putString("hotspot_broadcast_address", "127.0.0.1").commit();
        FileSendActivity activity = SendScreen.start(SendScreen.files(System.getProperty("files", "").split(",")));
        System.out.println("Screen: " + activity.getTitle() + (activity.isFinishing() ? " (closed)" : "") + ", port " + port);
        String shown = "";
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);
        // Each pass runs the main looper for 20 ms, then takes a snapshot of what the screen
        // shows.
        while (System.currentTimeMillis() < end) {
            SendScreen.idle();
            StringBuilder now = new StringBuilder();
            if (activity.deviceList != null) {
                // The phones are read from the adapter, not from the rows, so phones whose rows
                // have not been drawn are included too.
                for (Device device : ((FileSendActivity.DeviceAdapter) activity.deviceList.getAdapter()).devices) {
                    now.append("Phone: ").append(device.name).append(" ").append(device.ip).append('\n');
                }
            }
            String dialog = SendScreen.dialog();
            if (!dialog.isEmpty()) now.append("Dialog: ").append(dialog).append('\n');
            if (ShadowToast.getLatestToast() != null) now.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            // Printing only changed snapshots keeps one line per event instead of one per 50 ms
            // pass.
            if (!now.toString().equals(shown)) System.out.print(shown = now.toString());
            Thread.sleep(50);
        }
        // A finished screen has nothing to draw, so no picture is written.
        if (!activity.isFinishing()) {
            View screen = activity.getWindow().getDecorView();
            // The NATIVE graphics mode on this class makes drawing the decor view produce real
            // pixels for the PNG.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png");
        }
        // Finishing the screen frees its port.
        SendScreen.leave();
    }
}
