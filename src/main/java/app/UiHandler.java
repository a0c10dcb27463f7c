package app;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, where views and dialogs may be touched.
 */
public class UiHandler
{
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
