/*
 * The transfer dialog's Stop button: it asks the activity's ShareServer to stop sending and does
 * not dismiss the dialog itself.
 */
package app.share.core.activities;

import android.content.DialogInterface;

import share.apk.extractor.activities.FileSendActivity;

/**
 * The transfer dialog's Stop button.
 */
public class StopSendListener implements DialogInterface.OnClickListener
{
    public final FileSendActivity activity;

    public StopSendListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        FileSendActivity.getTransferServer(activity).stopSending();
    }
}
