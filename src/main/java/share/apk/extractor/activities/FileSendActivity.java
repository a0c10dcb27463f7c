/*
 * Collects files shared into the app through single or multiple send intents, runs a ShareServer,
 * lists the devices it finds and sends the queued files to the one the user picks. Incoming URIs
 * are turned into ArchiveFile entries in the static pendingFiles list, and the screen closes at
 * once if that list ends up empty. The server reports back through the Listener callbacks: device
 * list changes, transfer start, progress, speed, refusal, disconnection and completion or error,
 * each of which updates the device list, the progress dialog or a toast. Calling finish() stops
 * the server, closes its socket and empties the shared state.
 */
package share.apk.extractor.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.share.core.activities.ApModeCheckListener;
import app.share.core.activities.BaseActivity;
import app.share.core.activities.BindErrorListener;
import app.share.core.activities.DeviceClickListener;
import app.share.core.activities.ErrorConfirmListener;
import app.share.core.activities.FilesInfoConfirmListener;
import app.share.core.activities.HelpClickListener;
import app.share.core.activities.HelpConfirmListener;
import app.share.core.activities.NoNetworkListener;
import app.share.core.activities.RefreshListener;
import app.share.core.activities.ShareAppListener;
import app.share.core.activities.StopSendListener;
import app.share.core.dialogs.TransferDialog;
import app.model.ArchiveFile;
import app.model.Device;
import app.server.ShareServer;

import app.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import share.apk.extractor.R;

/**
 * 主动发送文件的Activity
 */
public class FileSendActivity extends BaseActivity implements ShareServer.Listener {
    /**
     * Static reference to the live send screen, so only one exists at a time; set in onCreate and
     * reset to null in finish().
     */
    public static FileSendActivity instance;
    /**
     * Static queue of files waiting to be sent, filled in onCreate from the incoming intent and
     * cleared in finish(), so each share starts from an empty list.
     */
    public static final ArrayList<ArchiveFile> pendingFiles = new ArrayList<>();//需要等待发送的文件

    public AlertDialog alertDialog;
    public TransferDialog progressDialog;
    public SwipeRefreshLayout refreshLayout;//下拉刷新布局
    public RecyclerView deviceList;//设备列表

    public ShareServer transferServer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finishing the previous instance also clears pendingFiles and nulls instance, so it has
        // to run before this screen adds its own files and claims the static field.
        if (instance != null) {
            instance.finish();
        }
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_send);
        setTitle(getResources().getString(R.string.activity_send_title));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshLayout = findViewById(R.id.activity_file_send_swr);
        deviceList = findViewById(R.id.activity_file_send_recyclerview);
        //设置设备列表为垂直线性布局
        deviceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts with an empty adapter so the list can render before the server reports any
        // devices; onDevicesChanged later replaces it.
        deviceList.setAdapter(new DeviceAdapter(new ArrayList<Device>()));

        //刷新布局初始化
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTitle));

        //如果外部有文件进行分享
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            //取出文件的URI，可能是file://…，也可能是content://……
            Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                //拿到路径后进行转换，放进待发送列表
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    File file = new File(uri.getPath());
                    if (!isInAppDataDir(file)) {
                        pendingFiles.add(new ArchiveFile(file));
                    }
                } else {
                    pendingFiles.add(new ArchiveFile(this, uri));
                }
            }
        }
        //多文件分享与单文件类似
        if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
            // Each URI is handled by the same scheme rule as the single-file case, so a mixed list
            // of file and content URIs is allowed.
            ArrayList<Uri> data = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (data != null) {
                for (Uri uri : data) {
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        File file = new File(uri.getPath());
                        if (!isInAppDataDir(file)) {
                            pendingFiles.add(new ArchiveFile(file));
                        }
                    } else {
                        pendingFiles.add(new ArchiveFile(this, uri));
                    }
                }
            }
        }
        //如果分享列表里一个文件都没有，直接关闭界面
        if (pendingFiles.size() == 0) {
            CommonUtils.showToastAsync(this, getResources().getString(R.string.info_no_files_to_send), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        //启动服务
        try {
            // If binding fails, the exception text is appended to the error message and the
            // non-cancelable dialog's only button goes through BindErrorListener; transferServer
            // remains null, which finish() tolerates.
            transferServer = new ShareServer(this, this);
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.word_error));
            builder.setMessage(getResources().getString(R.string.info_bind_port_error) + e.toString());
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new BindErrorListener(this));
            builder.show();
        }
        //设置设备下拉刷新的监听
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        //设置帮助按钮监听
        findViewById(R.id.activity_file_send_help).setOnClickListener(new HelpClickListener(this));
        //设置热点模式的开关监听
        ((AppCompatCheckBox) findViewById(R.id.activity_file_send_ap_mode)).setOnCheckedChangeListener(new ApModeCheckListener(this));
    }


    /**
     * 判断文件是否位于本应用的私有数据目录中
     */
    private boolean isInAppDataDir(File file) {
        try {
            // Canonical paths resolve symbolic links and "..", so a path that only reaches the
            // data directory through such links is still recognised.
            String path = file.getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The separator is appended so a sibling directory sharing a prefix does not match:
            // with dataDir "/data/data/app", "/data/data/app/files/a.apk" matches but
            // "/data/data/app2/a.apk" does not.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            // When the path cannot be resolved the file is treated as private, so onCreate leaves
            // it out of the queue.
            return true;
        }
    }

    /**
     * 显示帮助信息
     */
    public final void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.action_help));
        builder.setMessage(getResources().getString(R.string.help_send));
        builder.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new HelpConfirmListener(this));
        builder.setNegativeButton(getResources().getString(R.string.dialog_button_share_this_app), new ShareAppListener(this));
        builder.show();
    }

    /**
     * 选项菜单的监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case falls through to the superclass call after handling, so its return value is
        // what the menu system receives.
        switch (item.getItemId()) {
            case R.id.action_help: {//帮助
                showHelpDialog();
                break;
            }
            case android.R.id.home: {//返回
                finish();
                break;
            }
            case R.id.action_files_info: {//待发送文件
                StringBuilder sb = new StringBuilder();
                for (ArchiveFile archiveFile : pendingFiles) {
                    // The full path is shown for plain files, file URIs and content URIs that
                    // CommonUtils can map to a data path; other content URIs show only their name.
                    // Each entry reads like "a.apk(1.20 MB)" followed by a blank line.
                    sb.append(archiveFile.isFile() || archiveFile.isFileUri() || (archiveFile.isContentUri() && archiveFile.context != null && archiveFile.uri != null && !TextUtils.isEmpty(CommonUtils.getDataPath(archiveFile.context, archiveFile.uri))) ? archiveFile.getPath() : archiveFile.getName()).append("(").append(Formatter.formatFileSize(this, archiveFile.getSize())).append(")").append("\n\n");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.activity_send_file_info_head));
                builder.setMessage(sb.toString());
                builder.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new FilesInfoConfirmListener(this));
                builder.show();
                break;
            }
            case R.id.action_ap: {//打开热点配置界面
                try {
                    Intent intent = new Intent();
                    // Targets the system tethering settings screen directly by component name; if
                    // that component is absent, startActivity throws and the exception text is
                    // shown as a toast.
                    ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
                    intent.setComponent(cn);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToastAsync(this, e.toString(), Toast.LENGTH_SHORT);
                }
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 做onResume执行的动作
        if (!CommonUtils.isWifiConnected(this)) {//没有Wifi就检测热点是否开启，都没有就提示需要连接网络
            boolean openedAp = false;
            try {
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                Method method = manager.getClass().getDeclaredMethod("getWifiApState");
                Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
                int value = (Integer) field.get(manager);
                // The state value is unboxed and compared numerically with the constant's value.
                openedAp = ((Integer) method.invoke(manager) == value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!openedAp) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.dialog_no_network_title));
                builder.setMessage(getResources().getString(R.string.dialog_no_network_message));
                builder.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new NoNetworkListener(this));
                builder.show();
            }
        }
    }

    /**
     * Activity关闭时服务也要关闭
     */
    @Override
    public void finish() {
        // Clears the static state right after finishing, so a later share begins with no instance
        // and an empty queue.
        super.finish();
        instance = null;
        pendingFiles.clear();
        try {
            if (transferServer != null) {
                transferServer.stopSending();
                transferServer.receiver.stop();
                // The inner try means a failure closing the static server socket is logged on its
                // own; the outer catch covers stopSending and stopping the receiver.
                try {
                    ShareServer.serverSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 服务开始传输文件后的回调
     *
     * @param transferServer 传输服务
     */
    @Override
    public void onStart(ShareServer transferServer) {
        // Any dialog stored through setAlertDialog is dismissed before the progress dialog opens;
        // the null reset keeps a later onStopped from cancelling it twice.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog = null;
        }
        // A new progress dialog is created only when none is showing, so repeated start callbacks
        // reuse the visible one; its negative button stops sending through StopSendListener.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new TransferDialog(this, getResources().getString(R.string.dialog_send_title));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.word_stop), new StopSendListener(this));
            progressDialog.show();
        }
    }

    /**
     * 发现设备后的回调
     *
     * @param devices 设备列表
     */
    @Override
    public void onDevicesChanged(List<Device> devices) {
        // Stops the pull-to-refresh spinner whether or not any device was found.
        refreshLayout.setRefreshing(false);
        // A fresh adapter is installed on every change instead of updating the old one, so the
        // list always mirrors the latest devices passed in.
        deviceList.setAdapter(new DeviceAdapter(devices));
        View warn = findViewById(R.id.activity_file_send_no_device_att);
        // The warning is visible only when the list is empty: zero devices shows it, one or more
        // hides it.
        warn.setVisibility(devices.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 设备列表的适配器
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        /**
         * Keeps the list it is given rather than copying it.
         */
        public List<Device> devices;//设备列表

        public DeviceAdapter(List<Device> devices) {
            this.devices = devices;
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(FileSendActivity.this).inflate(R.layout.item_device, parent, false));
        }

        //设置item视图里的值
        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            // Uses the holder's current adapter position rather than the position argument to pick
            // the device.
            final Device device = devices.get(holder.getAdapterPosition());
            holder.deviceName.setText(device.name);
            holder.deviceIp.setText(device.ip);
            // Each row gets its own click listener bound to that row's device, which starts a send
            // to it.
            holder.itemView.setOnClickListener(new DeviceClickListener(FileSendActivity.this, device));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * 设备列表项的ViewHolder
     */
    private static class DeviceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are looked up once per holder in the constructor, so binding only sets their
         * text.
         */
        public TextView deviceName;//设备名称
        public TextView deviceIp;//设备IP

        public DeviceViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.item_device_name);
            deviceIp = itemView.findViewById(R.id.item_device_ip);
        }
    }

    @Override
    public void onSpeed(long speed) {
        // Speed and progress updates are dropped while no progress dialog exists, for example
        // after onError or onDisconnected has cleared it.
        if (progressDialog != null) {
            progressDialog.setSpeed(speed);
        }
    }

    @Override
    public void onProgress(long done, long total, String filename) {
        if (progressDialog != null) {
            progressDialog.setProgress(done, total);
            // The current file name is appended to a fixed prefix string on each progress update.
            progressDialog.attentionText.setText(getResources().getString(R.string.dialog_send_att_head) + filename);
        }
    }

    /**
     * 传输结束后的回调，错误信息为空表示发送完成
     *
     * @param error 错误信息
     */
    @Override
    public void onError(String error) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Nulled even when it was already null, so a later onStart always builds a new dialog.
        progressDialog = null;
        // A null or empty error means the transfer finished normally and only a completion toast
        // is shown; anything else is appended to the error dialog message.
        if (TextUtils.isEmpty(error)) {
            CommonUtils.showToastAsync(this, getResources().getString(R.string.toast_sending_complete), Toast.LENGTH_SHORT);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.dialog_send_error_title));
            builder.setMessage(getResources().getString(R.string.dialog_send_error_message) + error);
            builder.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new ErrorConfirmListener(this));
            builder.show();
        }
    }

    /**
     * 设备拒绝接收文件后的回调
     */
    @Override
    public void onStopped() {
        // Only the stored alert dialog is closed here; the progress dialog is left as it is.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog = null;
        }
        CommonUtils.showToastAsync(this, getResources().getString(R.string.toast_receive_refuse), Toast.LENGTH_SHORT);
    }

    /**
     * 设备在接收过程中断开连接时的回调
     */
    @Override
    public void onDisconnected() {
        // Unlike onError, the progress dialog is cleared only while it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
        CommonUtils.showToastAsync(this, getResources().getString(R.string.toast_receive_interrupt), Toast.LENGTH_SHORT);
    }

    /**
     * Static accessors expose the activity's fields and help dialog to code that holds an
     * instance.
     */
    public static SwipeRefreshLayout getRefreshLayout(FileSendActivity fileSendActivity) {
        return fileSendActivity.refreshLayout;
    }

    public static ShareServer getTransferServer(FileSendActivity fileSendActivity) {
        return fileSendActivity.transferServer;
    }

    public static AlertDialog getAlertDialog(FileSendActivity fileSendActivity) {
        return fileSendActivity.alertDialog;
    }

    /**
     * Stores the dialog so onStart and onStopped can cancel it later, and returns the same dialog
     * so the caller can keep using it.
     */
    public static AlertDialog setAlertDialog(FileSendActivity fileSendActivity, AlertDialog dialog) {
        fileSendActivity.alertDialog = dialog;
        return dialog;
    }

    public static void triggerHelpDialog(FileSendActivity fileSendActivity) {
        fileSendActivity.showHelpDialog();
    }
}
