package app.share.core.activities;

import android.content.DialogInterface;

import share.apk.extractor.activities.FileSendActivity;

/**
 * Closes the send screen once the port could not be bound.
 */
public class BindErrorListener implements DialogInterface.OnClickListener
{
    public final FileSendActivity activity;

    public BindErrorListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
