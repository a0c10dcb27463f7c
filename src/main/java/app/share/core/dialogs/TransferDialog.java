/*
 * Inflates the transfer layout once in the constructor and keeps its three views, so setProgress
 * and setSpeed can update them later. The dialog cannot be cancelled by back or an outside touch,
 * so it stays open until code dismisses it.
 */
package app.share.core.dialogs;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import share.apk.extractor.R;

/**
 * Shows the file being sent, the progress over the whole batch and the speed.
 */
public class TransferDialog extends AlertDialog
{
    public final TextView attentionText;
    public final ProgressBar progressBar;
    public final TextView speedText;

    public TransferDialog(Context context, String title)
    {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_transfer, null);
        attentionText = view.findViewById(R.id.dialog_transfer_att);
        progressBar = view.findViewById(R.id.dialog_transfer_progress);
        speedText = view.findViewById(R.id.dialog_transfer_speed);
        setTitle(title);
        setView(view);
        setCancelable(false);
    }

    public void setProgress(long done, long total)
    {
        // This is the percent of the batch: 3 of 12 bytes gives 25. done*100 is computed in long
        // before the int cast, and a zero or negative total shows 0 instead of dividing by zero.
        progressBar.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
    }

    public void setSpeed(long speed)
    {
        speedText.setText(getContext().getResources().getString(R.string.dialog_send_speed, Formatter.formatFileSize(getContext(), speed)));
    }
}
