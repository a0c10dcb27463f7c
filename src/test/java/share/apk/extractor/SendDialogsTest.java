/*
 * Checks the send screen's dialogs and menu actions: help, sharing the app's own APK, the list of
 * files, opening hotspot settings, and the no-network and port-in-use errors. Each test opens a
 * screen through SendScreen with Wi-Fi on or off. It acts through dialog buttons or menu items,
 * then reads the top dialog's title and message as one string.
 */
package share.apk.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static share.apk.extractor.SendScreen.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import share.apk.extractor.activities.FileSendActivity;

@RunWith(RobolectricTestRunner.class)
public class SendDialogsTest {
    /**
     * Supplies the empty file each screen is started with.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Finishing the screen frees PORT for the next test.
        leave();
    }

    /**
     * Settings must be written before start, because the screen reads the port and Wi-Fi state
     * while it is created.
     */
    private FileSendActivity open(boolean wifi) throws Exception {
        settings(PORT, wifi);
        return start(Uri.fromFile(tmp.newFile()));
    }

    /**
     * Idling after the click lets the dialog close and the button's handlers run before the next
     * assertion.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void helpButtonAndMenuShowHelp() throws Exception {
        FileSendActivity activity = open(true);
        String help = activity.getString(R.string.action_help) + "\n" + activity.getString(R.string.help_send);
        activity.findViewById(R.id.activity_file_send_help).performClick();
        assertEquals(help, dialog());
        // After OK the help dialog is no longer showing, so the menu item below must open a fresh
        // one.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", dialog());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals(help, dialog());
    }

    @Test
    public void shareThisAppOffersItsApk() throws Exception {
        FileSendActivity activity = open(true);
        // A made-up APK path; its part after /data/app/ should appear in the content Uri below.
        activity.getApplicationInfo().sourceDir = "/data/app/share.apk.extractor-1/base.apk";
        activity.findViewById(R.id.activity_file_send_help).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Example: /data/app/share.apk.extractor-1/base.apk becomes the FileProvider authority,
        // then the "apk" root, then share.apk.extractor-1/base.apk.
        assertEquals(Uri.parse("content://share.apk.extractor.FileProvider/apk/share.apk.extractor-1/base.apk"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void filesInfoListsPathsAndSizes() throws Exception {
        settings(PORT, true);
        File a = tmp.newFile("a.txt"), b = tmp.newFile("b.bin");
        Files.write(a.toPath(), new byte[5]);
        Files.write(b.toPath(), new byte[12]);
        FileSendActivity activity = start(Uri.fromFile(a), TestFiles.uri(b));
        shadowOf(activity).clickMenuItem(R.id.action_files_info);
        // Each line is a path followed by its size in bytes, in brackets, then a blank line: 5 and
        // 12 bytes here.
        assertEquals(activity.getString(R.string.activity_send_file_info_head) + "\n" + a.getPath() + "(5 B)\n\n" + b.getPath() + "(12 B)\n\n", dialog());
    }

    @Test
    public void hotspotSettingsOpensTetheringOrSaysWhy() throws Exception {
        FileSendActivity activity = open(true);
        shadowOf(activity).clickMenuItem(R.id.action_ap);
        // With default settings, Robolectric records the intent without resolving it, so the
        // tethering screen's class name can be read back.
        assertEquals("com.android.settings.TetherSettings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Now unresolvable intents throw ActivityNotFoundException, which the screen shows as a
        // toast starting with the exception name.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_ap);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("android.content.ActivityNotFoundException"));
    }

    @Test
    public void noNetworkIsToldOnlyWithoutWifi() throws Exception {
        Context context = open(false);
        // Without a Wi-Fi address, the screen opens with the no-network dialog.
        assertEquals(context.getString(R.string.dialog_no_network_title) + "\n" + context.getString(R.string.dialog_no_network_message), dialog());
        click(DialogInterface.BUTTON_POSITIVE);
        // A second screen with Wi-Fi shows no dialog, so the first one came only from the missing
        // Wi-Fi.
        open(true);
        assertEquals("", dialog());
    }

    @Test
    public void portInUseShowsAnErrorThatClosesTheScreen() throws Exception {
        // Holding PORT open makes the screen's own bind fail with a BindException.
        try (ServerSocket taken = new ServerSocket(PORT)) {
            FileSendActivity activity = open(true);
            assertTrue(dialog(), dialog().startsWith("Error\nCould not open the port: java.net.BindException"));
            click(DialogInterface.BUTTON_POSITIVE);
            // Pressing OK on the error closes the screen.
            assertTrue(activity.isFinishing());
        }
    }
}
