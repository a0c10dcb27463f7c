/*
 * Finds peers by UDP broadcast and streams a list of files to one chosen peer over TCP. The
 * constructor binds a listening ServerSocket, starts a UdpReceiver that delivers packets to
 * onMessage, and broadcasts an announcement. sendFiles sends the target a UDP packet describing
 * the files, then replaces any running SendThread. That thread accepts one connection per file
 * from the target's address and copies the file into it. Counters are written on the send thread,
 * and listener calls reach the UI handler as small posted Runnables.
 */
package app.server;

import android.content.Context;

import app.UiHandler;
import app.model.ArchiveFile;
import app.model.Device;
import app.model.Packet;
import app.util.NetConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareServer implements UdpReceiver.PacketListener
{
    /**
     * Static, so a new instance closes the previous instance's socket before binding the same
     * port. stopSending also closes and rebinds it.
     */
    public static ServerSocket serverSocket;
    public final Listener listener;
    /**
     * Keyed by sender host, so a repeat announcement from one address replaces the earlier entry.
     */
    public final HashMap<String,Device> devices = new HashMap<>();
    public UdpReceiver receiver;
    public Context context;
    public SendThread sendThread;
    /**
     * Set only after any previous send thread has been joined. Each thread reads it once, at the
     * start of run.
     */
    public String targetAddress = null;
    public boolean hotspotMode = false;

    public ShareServer(Context context, Listener listener) throws IOException
    {
        this.context = context;
        this.listener = listener;
        if (serverSocket != null) serverSocket.close();
        serverSocket = new ServerSocket(NetConfig.getPort(context));
        this.receiver = new UdpReceiver(context, this);
        receiver.start();
        this.announce();
    }

    public void announce()
    {
        // Cleared before broadcasting, so the list is rebuilt only from announcements that arrive
        // afterwards.
        devices.clear();
        String targetIp = "255.255.255.255";
        if (hotspotMode)
        {
            targetIp = NetConfig.HOTSPOT_BROADCAST;
        }

        // The fourth colon-separated field is the packet type. announceTo builds the same string
        // with the caller's type in that place.
        String data = "1:" + System.currentTimeMillis() + ":MyDevice:1:null";
        try
        {
            UdpReceiver.UdpSender discoverySender = new UdpReceiver.UdpSender(data, InetAddress.getByName(NetConfig.getBroadcastAddress(context, targetIp)), NetConfig.getPort(context), null);
            discoverySender.start();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String host, int port, Packet packet)
    {

        // Types 2 and 3 change the map and fall through to the devices notice. Types 6 and 7 stop
        // any transfer and return. Every other type is ignored.
        switch (packet.type)
        {
            case 2:
                // a device announced itself
                Device newDevice = new Device(packet.name, host);
                devices.put(host, newDevice);
                break;
            case 3:
                // a device left
                devices.remove(host);
                break;
            case 6:
                // The disconnect notice is posted before stopSending blocks on the join. For type
                // 7, the stop notice is posted only after the old thread has ended.
                if (listener != null)
                {
                    UiHandler.handler.post(new DisconnectNotifier(this));
                }
                stopSending();
                return;
            case 7:
                stopSending();
                if (listener != null)
                {
                    UiHandler.handler.post(new StopNotifier(this));
                }
                return;
            default:
                return;
        }
        // Reached only by types 2 and 3.
        if (listener != null)
        {
            UiHandler.handler.post(new DevicesNotifier(this));
        }

    }

    public List<Device> getDevices()
    {
        // A copy, so callers can change the list without touching the map.
        return new ArrayList<>(devices.values());
    }


    public void sendFiles(List<ArchiveFile> files, String targetAddress)
    {
        try
        {
            // The file-list packet goes to the target first, on the same port number the TCP
            // listener uses.
            Packet packet = Packet.create(context, files);
            UdpReceiver.UdpSender sender = new UdpReceiver.UdpSender(packet.encode(), InetAddress.getByName(targetAddress), NetConfig.getPort(context), null);
            sender.start();

            // Stops any running send, so a blocked write or a waiting accept ends before the new
            // thread starts.
            stopSending();
            // Assigned after the old thread is joined, so the new thread reads this target when it
            // starts.
            this.targetAddress = targetAddress;
            sendThread = new SendThread(files);
            sendThread.start();
        }
        catch (Exception e)
        {
            // A failure here, such as an unresolvable address, is only printed; the listener hears
            // nothing.
            e.printStackTrace();
        }
    }

    public void stopSending()
    {
        try
        {
            if (sendThread != null)
            {
                // Its own socket is closed so a blocked write ends, and the listening socket so a
                // waiting accept ends; once the thread has left it, the port is bound again.
                SendThread oldThread = sendThread;
                // The flag is set before the sockets close, so when accept or write throws, run
                // sees stopped. It then returns without posting the error notice.
                oldThread.stopped = true;
                oldThread.interrupt();
                serverSocket.close();
                try
                {
                    // socket stays null until a first connection is accepted. The inner catch
                    // stops that case from skipping the join and rebind.
                    oldThread.socket.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Blocks the caller, which may be the UDP receiver's callback, until run returns.
                oldThread.join();
                serverSocket = new ServerSocket(NetConfig.getPort(context));
            }
            sendThread = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void announceTo(int type, String address)
    {
        String data = "1:" + System.currentTimeMillis() + ":MyDevice:" + type + ":null";
        try
        {
            UdpReceiver.UdpSender discoverySender = new UdpReceiver.UdpSender(data, InetAddress.getByName(address), NetConfig.getPort(context), null);
            discoverySender.start();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
    }

    public interface Listener{

        void onDevicesChanged(List<Device> devices);
        void onProgress(long progress,long total, String filename);
        void onSpeed(long speed);
        void onError(String errors);
        void onDisconnected();
        void onStopped();
        void onStart(ShareServer server);
    }

    class SendThread extends Thread
    {
        /**
         * Gives the notifier Runnables in other files a way to reach the server's listener.
         */
        public final ShareServer owner = ShareServer.this;
        /**
         * Volatile because stopSending writes it from another thread while run and acceptFrom read
         * it.
         */
        public volatile boolean stopped = false;
        public Socket socket;
        /**
         * Summed from the declared sizes at the start of run, so the progress total stays fixed
         * for the whole batch.
         */
        public long totalSize = 0;
        public long sentBytes = 0;
        public long lastNotifyBytes = 0;
        /**
         * Starts at zero, so the first chunk triggers a speed notice that reports just that chunk.
         */
        public long lastNotifyTime = 0;
        public long bytesSinceTick = 0;
        /**
         * One entry per failed file, formatted as "path : exception" and followed by a blank line.
         */
        public final StringBuilder errors = new StringBuilder();

        public final ArrayList<ArchiveFile> files = new ArrayList<>();

        public SendThread(List<ArchiveFile> files)
        {
            this.files.addAll(files);
        }

        public long getSentBytes()
        {
            return sentBytes;
        }

        public long getTotalSize()
        {
            return totalSize;
        }

        public StringBuilder getErrors()
        {
            return errors;
        }

        /**
         * Closes connections from any other address. A stop closes the listening socket, which
         * ends a waiting accept with an exception.
         */
        private Socket acceptFrom(String address) throws IOException
        {
            InetAddress expected = InetAddress.getByName(address);
            while (true)
            {
                Socket client = serverSocket.accept();
                // Only the address is compared, so any port on the target host is accepted.
                if (expected.equals(client.getInetAddress())) return client;
                client.close();
                // Checked after closing a stray connection, so a stop that races with a foreign
                // connect still ends the loop.
                if (stopped) throw new IOException("Sending stopped");
            }
        }

        @Override
        public void run()
        {
            super.run();
            // Captured once, so a later change to targetAddress cannot redirect this thread.
            final String target = owner.targetAddress;
            for (ArchiveFile file : files)
            {
                totalSize += file.getSize();
            }
            // Each file needs its own connection, so the receiver must connect once per file, in
            // list order.
            for (int i = 0; i < files.size(); i++)
            {
                if (stopped) return;
                ArchiveFile file = files.get(i);
                InputStream inputStream = null;
                try
                {
                    socket = acceptFrom(target);
                    if (listener != null)
                    {
                        // Posted once for every accepted connection, not just the first.
                        UiHandler.handler.post(new StartNotifier(this));
                    }
                    BufferedOutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
                    inputStream = file.openStream();

                    if (listener != null)
                    {
                        UiHandler.handler.post(new FileStartNotifier(this, file));
                    }
                    byte[] buffer = new byte[1024];
                    int read;
                    // stopped is tested after a read, so a chunk read just as the stop arrives is
                    // dropped unwritten.
                    while ((read = inputStream.read(buffer)) != -1 && !stopped)
                    {
                        outputStream.write(buffer, 0, read);
                        this.sentBytes += read;
                        bytesSinceTick += read;

                        // sentBytes spans all files. With 1024-byte chunks, 100 chunks make
                        // 102400, which is not above 102400, so the notice fires at 101 chunks
                        // (103424). The next one fires at 206848.
                        if (sentBytes - lastNotifyBytes > 100 * 1024) // Update progress every 100KB
                        {
                            lastNotifyBytes = sentBytes;
                            if (listener != null)
                            {
                                UiHandler.handler.post(new ProgressNotifier(this, file));
                            }
                        }
                        long now = System.currentTimeMillis();
                        // The speed is the raw byte count over an interval just over one second,
                        // not scaled to a rate.
                        if (now - lastNotifyTime > 1000)
                        {
                            lastNotifyTime = now;
                            final long speed = bytesSinceTick;
                            bytesSinceTick = 0;
                            if (listener != null)
                            {
                                UiHandler.handler.post(new SpeedNotifier(this, speed));
                            }
                        }
                    }
                    // Flushing pushes the last buffered partial chunk. Closing the stream also
                    // closes the socket's output.
                    outputStream.flush();
                    outputStream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The failure is recorded and the loop moves on to the next file.
                    errors.append(file.getPath()).append(" : ").append(e.toString()).append("\n\n");
                }
                finally
                {
                    try
                    {
                        if (socket != null) socket.close();
                        if (inputStream != null) inputStream.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Posted on every unstopped finish, so onError also receives an empty string when no
            // file failed.
            if (listener != null && !stopped)
            {
                UiHandler.handler.post(new ErrorNotifier(this));
            }
        }
    }
}
