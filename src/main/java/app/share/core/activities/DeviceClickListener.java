package app.share.core.activities;

import android.view.View;

import app.model.Device;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import share.apk.extractor.R;
import share.apk.extractor.activities.FileSendActivity;

/**
 * A tap on a phone sends it the pending files and waits for it to connect.
 */
public class DeviceClickListener implements View.OnClickListener
{
    public final FileSendActivity activity;
    public final Device device;

    public DeviceClickListener(FileSendActivity activity, Device device)
    {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onClick(View v)
    {
        FileSendActivity.getTransferServer(activity).sendFiles(new ArrayList<>(FileSendActivity.pendingFiles), device.ip);
        // onStart (the phone connected) or onStopped (it refused) closes this alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dialog_wait_title));
        builder.setMessage(activity.getResources().getString(R.string.dialog_wait_message));
        FileSendActivity.setAlertDialog(activity, builder.show());
    }
}
