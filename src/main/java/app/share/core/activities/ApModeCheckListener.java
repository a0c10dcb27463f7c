package app.share.core.activities;

import android.widget.CompoundButton;

import app.server.ShareServer;

import share.apk.extractor.activities.FileSendActivity;

/**
 * The hotspot-mode check box: announces again to the hotspot's broadcast address, or back to the
 * plain one.
 */
public class ApModeCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final FileSendActivity activity;

    public ApModeCheckListener(FileSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        ShareServer server = FileSendActivity.getTransferServer(activity);
        server.hotspotMode = isChecked;
        server.announce();
    }
}
