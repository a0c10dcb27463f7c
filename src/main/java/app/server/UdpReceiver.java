package app.server;

import android.content.Context;

import app.model.Packet;
import app.util.NetConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Listens for discovery datagrams on NetConfig's port and hands each parsed packet to its listener.
 */
public class UdpReceiver implements Runnable
{
    public final DatagramSocket socket;
    public final PacketListener listener;
    public final Thread thread = new Thread(this, "UdpReceiver");

    public UdpReceiver(Context context, PacketListener listener) throws SocketException
    {
        this.listener = listener;
        // Shared with other listeners on this port, so a phone can run on the same machine.
        this.socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(NetConfig.getPort(context)));
    }

    public void start()
    {
        thread.start();
    }

    @Override
    public void run()
    {
        byte[] buffer = new byte[65507];
        while (!socket.isClosed())
        {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            Packet packet;
            try
            {
                socket.receive(datagram);
                packet = Packet.parse(new String(datagram.getData(), 0, datagram.getLength(), StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                // The socket was closed by stop().
                return;
            }
            catch (RuntimeException e)
            {
                // A malformed datagram is skipped.
                e.printStackTrace();
                continue;
            }
            listener.onMessage(datagram.getAddress().getHostAddress(), datagram.getPort(), packet);
        }
    }

    /**
     * Closes the socket and waits for the thread to end: a socket closed while a thread is blocked
     * in receive releases the port only once that thread has left it.
     */
    public void stop()
    {
        socket.close();
        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    public interface PacketListener
    {
        void onMessage(String host, int port, Packet packet);
    }

    /**
     * Sends one datagram on its own thread, from the given socket or a new one when it is null.
     */
    public static class UdpSender extends Thread
    {
        public final byte[] data;
        public final InetAddress address;
        public final int port;
        public final DatagramSocket socket;

        public UdpSender(String data, InetAddress address, int port, DatagramSocket socket)
        {
            this.data = data.getBytes(StandardCharsets.UTF_8);
            this.address = address;
            this.port = port;
            this.socket = socket;
        }

        @Override
        public void run()
        {
            DatagramSocket sender = socket;
            try
            {
                if (sender == null) sender = new DatagramSocket();
                sender.setBroadcast(true);
                sender.send(new DatagramPacket(data, data.length, address, port));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (socket == null && sender != null) sender.close();
            }
        }
    }
}
