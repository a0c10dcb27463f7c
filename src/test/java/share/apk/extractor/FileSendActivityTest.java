/*
 * Drives the file send screen under Robolectric against phones simulated with UDP and TCP sockets
 * on loopback addresses, and checks each step of a share. The steps are queuing the shared Uris,
 * finding phones through announces, refreshing, switching to hotspot mode, sending files,
 * stopping, and reporting refusals and errors. Every test sets the port, broadcast addresses and
 * Wi-Fi state through SendScreen first, then finishes the screen afterwards so the fixed port is
 * free for the next test.
 */
package share.apk.extractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static share.apk.extractor.SendScreen.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.server.ShareServer;
import app.share.core.dialogs.TransferDialog;
import share.apk.extractor.activities.FileSendActivity;

@RunWith(RobolectricTestRunner.class)
public class FileSendActivityTest {
    /**
     * Gives each test an empty folder, so files written by one test never reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Wi-Fi is reported as connected, so no no-network dialog covers the screen; the returned
        // context is kept for resolving strings.
        context = settings(PORT, true);
    }

    @After
    public void tearDown() {
        // Finishing the screen releases its TCP and UDP sockets on PORT; otherwise the next test's
        // screen could not bind them.
        leave();
    }

    private File file(String name, byte[] data) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** The phone answers the announce and the user taps it in the list. */
    private void tap(FileSendActivity activity, DatagramSocket phone) throws Exception {
        // A type 2 message from the phone socket makes the screen list it as "Phone"; the click
        // waits for that row because the message arrives on another thread.
        send(phone, "Phone", 2);
        waitFor(() -> activity.deviceList.getChildCount() == 1);
        activity.deviceList.getChildAt(0).performClick();
    }

    @Test
    public void queuesSharedFilesButNotTheAppsOwn() throws Exception {
        File own = new File(context.getFilesDir(), "own.txt");
        Files.write(own.toPath(), new byte[1]);
        // The file in the app's own files directory is dropped from the queue, so two Uris remain,
        // in the order given: a.txt first, then b.bin with its 4-byte size.
        start(Uri.fromFile(file("a.txt", new byte[3])), TestFiles.uri(file("b.bin", new byte[4])), Uri.fromFile(own));
        assertEquals(2, FileSendActivity.pendingFiles.size());
        assertEquals("b.bin", FileSendActivity.pendingFiles.get(1).getName());
        assertEquals(4, FileSendActivity.pendingFiles.get(1).getSize());

        // When every shared Uri is excluded, the screen finishes at once and only a toast is left.
        FileSendActivity empty = start(Uri.fromFile(own));
        assertTrue(empty.isFinishing());
        assertEquals(text(R.string.info_no_files_to_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingFreesThePortAndANewShareReplacesTheScreen() throws Exception {
        FileSendActivity first = start(Uri.fromFile(file("a.txt", new byte[3])));
        // A single-file ACTION_SEND, unlike the ACTION_SEND_MULTIPLE that start() builds.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("b.txt", new byte[2])));
        FileSendActivity second = Robolectric.buildActivity(FileSendActivity.class, share).setup().get();
        assertTrue(first.isFinishing());
        assertEquals("b.txt", FileSendActivity.pendingFiles.get(0).getName());
        assertEquals(1, FileSendActivity.pendingFiles.size());
        // The new screen owns a server whose socket is still open after the first screen closed.
        assertTrue(second.transferServer != null && !ShareServer.serverSocket.isClosed());

        second.finish();
        // Binding both sockets on PORT succeeds only if the finished screen closed its TCP and UDP
        // sockets; a BindException here fails the test.
        new ServerSocket(PORT).close();
        new DatagramSocket(PORT).close();
    }

    @Test
    public void findsPhonesRefreshesAndSwitchesToHotspot() throws Exception {
        try (DatagramSocket a = phone("127.0.0.4"); DatagramSocket b = phone("127.0.0.3"); DatagramSocket hotspot = phone("127.0.0.5")) {
            FileSendActivity activity = start(Uri.fromFile(file("a.txt", new byte[3])));
            View note = activity.findViewById(R.id.activity_file_send_no_device_att);
            assertTrue(receive(a).matches("1:\\d+:MyDevice:1:null"));
            // A one-byte packet that does not follow the message format; the later check for
            // exactly two rows shows the screen ignores it and keeps listening.
            b.send(new java.net.DatagramPacket(new byte[]{'x'}, 1, java.net.InetAddress.getByName("127.0.0.1"), PORT));
            send(a, "PhoneA", 2);
            send(b, "PhoneB", 2);
            waitFor(() -> activity.deviceList.getChildCount() == 2);
            assertEquals(View.GONE, note.getVisibility());
            // Rows are joined and matched with contains, because the list order of the two phones
            // is not fixed.
            String shown = "";
            for (int i = 0; i < 2; i++) {
                View row = activity.deviceList.getChildAt(i);
                shown += ((TextView) row.findViewById(R.id.item_device_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.item_device_ip)).getText() + ";";
            }
            assertTrue(shown, shown.contains("PhoneA 127.0.0.4;") && shown.contains("PhoneB 127.0.0.3;"));

            // After a type 3 message from PhoneB, the test expects only one row to remain.
            send(b, "PhoneB", 3);
            waitFor(() -> activity.deviceList.getChildCount() == 1);

            // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh through
            // reflection does what a pull gesture would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
            // A refresh announces again to the broadcast address and, as the next wait shows,
            // empties the list until phones answer again.
            assertTrue(receive(a).contains(":MyDevice:1:"));
            waitFor(() -> activity.deviceList.getChildCount() == 0);
            assertEquals(View.VISIBLE, note.getVisibility());

            activity.findViewById(R.id.activity_file_send_ap_mode).performClick();
            assertTrue(receive(hotspot).contains(":MyDevice:1:"));
        }
    }

    @Test
    public void announceToReachesOneAddress() throws Exception {
        FileSendActivity activity = start(Uri.fromFile(file("a.txt", new byte[3])));
        activity.transferServer.announceTo(2, "127.0.0.1");
        waitFor(() -> activity.transferServer.getDevices().size() == 1);
        assertEquals("MyDevice", activity.transferServer.getDevices().get(0).name);
        assertEquals("127.0.0.1", activity.transferServer.getDevices().get(0).ip);
    }

    @Test
    public void sendsEachFileOverItsOwnConnection() throws Exception {
        // A fixed seed gives the same 300000 random bytes on every run, so a byte mismatch shows
        // corruption and not chance.
        byte[] one = new byte[300_000];
        new Random(1).nextBytes(one);
        try (DatagramSocket phone = phone("127.0.0.2")) {
            FileSendActivity activity = start(Uri.fromFile(file("one.bin", one)), TestFiles.uri(file("two.txt", "second".getBytes())));
            tap(activity, phone);
            assertTrue(dialog().contains(text(R.string.dialog_wait_message)));
            String list = receive(phone);
            // The file list sent to the phone is a type 4 message carrying both names and the
            // first file's size.
            assertTrue(list, list.contains(":4:") && list.contains("\"one.bin\"") && list.contains("300000") && list.contains("\"two.txt\""));

            try (Socket socket = connect("127.0.0.2")) {
                // readAllBytes returns only when the screen closes the connection, so each file
                // comes over a connection of its own.
                assertArrayEquals(one, socket.getInputStream().readAllBytes());
            }
            waitFor(() -> activity.progressDialog != null);
            TransferDialog transfer = activity.progressDialog;
            assertEquals("Sending: one.bin", transfer.attentionText.getText().toString());
            // Once the transfer dialog appears, the wait dialog shown after the tap is no longer
            // showing.
            assertFalse(activity.alertDialog != null && activity.alertDialog.isShowing());
            try (Socket socket = connect("127.0.0.2")) {
                assertArrayEquals("second".getBytes(), socket.getInputStream().readAllBytes());
            }
            waitFor(() -> text(R.string.toast_sending_complete).equals(ShadowToast.getTextOfLatestToast()));
            // The attention text still names the last file sent after the completion toast, while
            // the transfer dialog has been closed.
            assertEquals("Sending: two.txt", transfer.attentionText.getText().toString());
            assertFalse(transfer.isShowing());
        }
    }

    @Test
    public void reportsFilesThatCannotBeRead() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.txt");
        try (DatagramSocket phone = phone("127.0.0.2")) {
            FileSendActivity activity = start(Uri.fromFile(missing), Uri.fromFile(file("ok.txt", "fine".getBytes())));
            tap(activity, phone);
            try (Socket socket = connect("127.0.0.2")) {
                // The unreadable file still uses up a connection, which closes with no bytes, so
                // the next file gets the next connection.
                assertEquals(0, socket.getInputStream().readAllBytes().length);
            }
            try (Socket socket = connect("127.0.0.2")) {
                assertArrayEquals("fine".getBytes(), socket.getInputStream().readAllBytes());
            }
            waitFor(() -> dialog().startsWith(text(R.string.dialog_send_error_title)));
            // The error dialog lists each failed path with its exception, and the readable file is
            // left out of it.
            assertTrue(dialog(), dialog().contains(missing.getPath() + " : java.io.FileNotFoundException"));
            assertFalse(dialog().contains("ok.txt"));
        }
    }

    @Test
    public void stopEndsTheTransfer() throws Exception {
        // 32 << 20 is 32 MiB, large enough that the transfer is still running when Stop is
        // pressed.
        byte[] big = new byte[32 << 20];
        try (DatagramSocket phone = phone("127.0.0.2")) {
            FileSendActivity activity = start(Uri.fromFile(file("big.bin", big)));
            tap(activity, phone);
            try (Socket socket = connect("127.0.0.2")) {
                waitFor(() -> activity.progressDialog != null && activity.progressDialog.isShowing());
                // The negative button of the transfer dialog is Stop; after idling, the server has
                // no send thread left.
                activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
                assertNull(activity.transferServer.sendThread);
                long received = 0;
                try (InputStream in = socket.getInputStream()) {
                    // The remaining bytes are drained until the end of the stream or a reset; the
                    // count must stay below the file size.
                    for (int n; (n = in.read(new byte[65536])) != -1; ) received += n;
                } catch (IOException reset) {
                    // the screen closed the connection with bytes unread
                }
                assertTrue(received < big.length);
            }
            // The wait lets late callbacks from the stopped sender reach the main looper before
            // the toast and dialog are checked.
            Thread.sleep(200);
            idle();
            assertNotEquals(text(R.string.toast_sending_complete), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.progressDialog.isShowing());
        }
    }

    @Test
    public void refusalAndDisconnectAreReported() throws Exception {
        try (DatagramSocket phone = phone("127.0.0.2")) {
            FileSendActivity activity = start(Uri.fromFile(file("a.txt", "first".getBytes())), Uri.fromFile(file("b.txt", "second".getBytes())));
            tap(activity, phone);
            // The test expects a type 7 reply to show the refusal toast, leave no wait dialog, and
            // clear the send thread.
            send(phone, "Phone", 7);
            waitFor(() -> text(R.string.toast_receive_refuse).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(activity.alertDialog);
            assertNull(activity.transferServer.sendThread);
            // A type 6 reply is expected to show the interrupted toast.
            send(phone, "Phone", 6);
            waitFor(() -> text(R.string.toast_receive_interrupt).equals(ShadowToast.getTextOfLatestToast()));

            // Tapped again, the phone gets both files; leaving while a send waits opens no dialog.
            activity.deviceList.getChildAt(0).performClick();
            for (String sent : new String[]{"first", "second"}) {
                try (Socket socket = connect("127.0.0.2")) {
                    assertArrayEquals(sent.getBytes(), socket.getInputStream().readAllBytes());
                }
            }
            waitFor(() -> text(R.string.toast_sending_complete).equals(ShadowToast.getTextOfLatestToast()));
            // This second tap starts a send that waits for a connection, and the screen is left
            // before any connection comes, so no error dialog may follow.
            activity.deviceList.getChildAt(0).performClick();
            leave();
            Thread.sleep(200);
            idle();
            assertFalse(dialog().startsWith(text(R.string.dialog_send_error_title)));
        }
    }
}
