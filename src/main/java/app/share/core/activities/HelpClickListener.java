/*
 * A click handler that opens the send screen's help dialog through FileSendActivity's static
 * triggerHelpDialog, passing the activity it was built with.
 */
package app.share.core.activities;

import android.view.View;

import share.apk.extractor.activities.FileSendActivity;

public class HelpClickListener implements View.OnClickListener
{
    public final FileSendActivity activity;

    public HelpClickListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        FileSendActivity.triggerHelpDialog(activity);
    }
}
