/*
 * The help dialog's confirm button: it only dismisses the dialog, while that dialog's share button
 * is handled by ShareAppListener.
 */
package app.share.core.activities;

import android.content.DialogInterface;

import share.apk.extractor.activities.FileSendActivity;

/**
 * Closes the send screen's help dialog.
 */
public class HelpConfirmListener implements DialogInterface.OnClickListener
{
    public final FileSendActivity activity;

    public HelpConfirmListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
