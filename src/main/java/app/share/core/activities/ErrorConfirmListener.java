/*
 * A dialog button handler that only dismisses the error dialog, so the send screen stays open,
 * unlike BindErrorListener, which also finishes the activity.
 */
package app.share.core.activities;

import android.content.DialogInterface;

import share.apk.extractor.activities.FileSendActivity;

/**
 * Closes the send screen's error dialog.
 */
public class ErrorConfirmListener implements DialogInterface.OnClickListener
{
    public final FileSendActivity activity;

    public ErrorConfirmListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
