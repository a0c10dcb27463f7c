/*
 * On pull-to-refresh, announces again and at once redraws the list from the devices the server
 * already knows. Phones that answer this new announce are not yet in that redraw.
 */
package app.share.core.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.server.ShareServer;

import share.apk.extractor.activities.FileSendActivity;

/**
 * Pull-to-refresh announces again; the list stays empty until phones answer.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    public final FileSendActivity activity;

    public RefreshListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRefresh()
    {
        ShareServer server = FileSendActivity.getTransferServer(activity);
        server.announce();
        activity.onDevicesChanged(server.getDevices());
    }
}
