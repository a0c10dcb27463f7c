/*
 * Builds an ACTION_SEND intent typed as an APK, whose stream is a content Uri for this app's own
 * installed file taken from ApplicationInfo.sourceDir, and opens a chooser for it. Any failure,
 * such as getFileUri rejecting the path or no activity able to take the intent, is printed and
 * shown as a short toast.
 */
package app.share.core.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.util.CommonUtils;

import java.io.File;

import share.apk.extractor.R;
import share.apk.extractor.activities.FileSendActivity;

/**
 * The help dialog's "share this app" button: offers this app's installed APK to a share target.
 */
public class ShareAppListener implements DialogInterface.OnClickListener
{
    public final FileSendActivity activity;

    public ShareAppListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getFileUri(activity, new File(activity.getApplicationInfo().sourceDir)));
            // The read grant lets the chosen app open the content Uri without any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.dialog_button_share_this_app)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.showToastAsync(activity, e.toString(), Toast.LENGTH_SHORT);
        }
    }
}
