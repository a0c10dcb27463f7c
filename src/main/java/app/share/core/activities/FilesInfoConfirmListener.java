/*
 * The files-info dialog's button handler: it only dismisses the dialog, so the send screen stays
 * just as it was before the dialog opened.
 */
package app.share.core.activities;

import android.content.DialogInterface;

import share.apk.extractor.activities.FileSendActivity;

/**
 * Closes the send screen's files-info dialog.
 */
public class FilesInfoConfirmListener implements DialogInterface.OnClickListener
{
    public final FileSendActivity activity;

    public FilesInfoConfirmListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
