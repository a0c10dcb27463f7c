/*
 * Reads and writes the static CommonUtils.toast without any locking, so it depends on every run
 * happening on one thread, such as the main thread that UiHandler posts to. On first use the field
 * is null, and the cancel is simply skipped.
 */
package app.task;

import android.content.Context;
import android.widget.Toast;

import app.util.CommonUtils;

/**
 * Shows a toast through the one shared CommonUtils.toast, replacing the one before.
 */
public class ShowToastRunnable implements Runnable
{
    public final Context context;
    public final String text;
    public final int time;

    public ShowToastRunnable(Context context, String text, int time)
    {
        this.context = context;
        this.text = text;
        this.time = time;
    }

    @Override
    public void run()
    {
        if (CommonUtils.toast != null) CommonUtils.toast.cancel();
        CommonUtils.toast = Toast.makeText(context, text, time);
        CommonUtils.toast.show();
    }
}
