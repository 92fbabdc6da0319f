// Stand-in for the desktop companion program: a small peer on 127.0.0.1 that speaks the app's packet protocol, sends the 15 button images and prints the key events it receives.
package peer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * The desktop side of the connection. Every packet is a 36-byte header (intent and command as four ASCII letters,
 * flag and payload length as big-endian ints, a 20-byte id) and then the payload.
 * <p>
 * Handshake on one port, CTRL first: each new connection gets WANT HELO; a WANT CTRL answer (the app's identification
 * JSON, icon.w and icon.h give the image size) makes it the CTRL connection and gets NOTE HELO; a WANT DATA answer makes
 * it the DATA connection and gets a NOTE PING asking for keep-alive (QOS_REQ) and then one image packet per button:
 * NOTE PING with NO_DROP, the SHA-1 of the archive as id, the button index (2 bytes, big-endian) and an LZFSE archive of
 * uncompressed blocks holding the RGBA pixels. CTRL gets a keep-alive ask every few seconds. Key events arrive on CTRL as
 * NOTE CTRL with a KEYSTATE JSON payload.
 * <p>
 * Settings (system property, else environment variable): peer.port / PEER_PORT (default 28198), peer.id / PEER_ID
 * (default "desktop-peer"), peer.keepalive.ms / PEER_KEEPALIVE_MS (default 5000). One instance is started and stopped once.
 */
public final class DesktopPeer {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 28198;
    public static final String SERVICE_TYPE = "_vstreamdeck._tcp.local.";
    public static final int BUTTON_COUNT = 15;

    private static final int HEADER_LENGTH = 36;
    private static final int ID_LENGTH = 20;
    private static final int NO_DROP = 0x20000000;
    private static final int QOS_REQ = 0x40000000;
    private static final int QOS_MASK = 0x07FFFFFF;

    private final String id;
    private final long keepAliveMillis;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> keyEvents = new LinkedBlockingQueue<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger keepAliveSequence = new AtomicInteger();
    private final ExecutorService threads = Executors.newCachedThreadPool(daemon());
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(daemon());
    private volatile int iconWidth = 72;
    private volatile int iconHeight = 72;
    private ServerSocket server;
    private JmDNS jmdns;
    private boolean stopped;

    public DesktopPeer(String id, long keepAliveMillis) {
        this.id = id;
        this.keepAliveMillis = keepAliveMillis;
    }

    public DesktopPeer() {
        this(setting("peer.id", "PEER_ID", "desktop-peer"),
                Long.parseLong(setting("peer.keepalive.ms", "PEER_KEEPALIVE_MS", "5000")));
    }

    public static void main(String[] args) throws Exception {
        DesktopPeer peer = new DesktopPeer();
        peer.start(Integer.parseInt(setting("peer.port", "PEER_PORT", String.valueOf(DEFAULT_PORT))));
        System.out.println("Desktop peer " + peer.id + " listening on " + HOST + ":" + peer.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(peer::stop));
        new CountDownLatch(1).await();
    }

    /**
     * Listens on 127.0.0.1 at the port (0 takes a free one, see {@link #getPort()}) and advertises over Bonjour;
     * returns once the service is announced.
     */
    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
        threads.execute(this::accept);
        advertise();
    }

    public synchronized void stop() {
        stopped = true;
        close(server);
        for (Socket socket : sockets) {
            close(socket);
        }
        keepAlive.shutdownNow();
        threads.shutdownNow();
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            close(jmdns);
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Each packet received, as "INTENT COMMAND flag", in order. */
    public List<String> received() {
        return received;
    }

    /** Each key event received, as "KEYSTATE index pressed|released". */
    public BlockingQueue<String> keyEvents() {
        return keyEvents;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                sockets.add(socket);
                threads.execute(() -> serve(socket));
            }
        } catch (IOException e) {
            // closed by stop
        }
    }

    private void advertise() {
        try {
            JmDNS dns = JmDNS.create(InetAddress.getByName(HOST), id);
            dns.registerService(ServiceInfo.create(SERVICE_TYPE, id, getPort(), "desktop companion stand-in"));
            synchronized (this) {
                if (stopped) {
                    dns.unregisterAllServices();
                    close(dns);
                } else {
                    jmdns = dns;
                }
            }
        } catch (IOException e) {
            System.err.println("Bonjour advertising failed: " + e.getMessage());
        }
    }

    private void serve(Socket socket) {
        ScheduledFuture<?> keepAliveTask = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            send(out, "WANT", "HELO", 0, idBytes(), new byte[0]);
            while (true) {
                byte[] header = new byte[HEADER_LENGTH];
                in.readFully(header);
                ByteBuffer fields = ByteBuffer.wrap(header);
                String packet = new String(header, 0, 4, StandardCharsets.US_ASCII) + " "
                        + new String(header, 4, 4, StandardCharsets.US_ASCII);
                int flag = fields.getInt(8);
                byte[] payload = new byte[fields.getInt(12)];
                in.readFully(payload);
                received.add(packet + " " + String.format("%08x", flag));
                System.out.println("<== " + packet + " flag=" + String.format("%08x", flag) + " payload="
                        + new String(payload, StandardCharsets.UTF_8));
                switch (packet) {
                    case "WANT CTRL":
                        JsonObject identification = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        iconWidth = identification.get("icon.w").getAsInt();
                        iconHeight = identification.get("icon.h").getAsInt();
                        send(out, "NOTE", "HELO", 0, idBytes(), new byte[0]);
                        keepAliveTask = keepAlive.scheduleAtFixedRate(() -> askKeepAlive(out), keepAliveMillis,
                                keepAliveMillis, TimeUnit.MILLISECONDS);
                        break;
                    case "WANT DATA":
                        askKeepAlive(out);
                        for (int index = 0; index < BUTTON_COUNT; index++) {
                            sendImage(out, index);
                        }
                        break;
                    case "NOTE CTRL":
                        JsonObject command = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        JsonObject properties = command.getAsJsonObject("properties");
                        String event = command.get("cmd").getAsString() + " " + properties.get("inx").getAsInt() + " "
                                + (properties.get("state").getAsBoolean() ? "pressed" : "released");
                        System.out.println(event);
                        keyEvents.add(event);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the app closed the connection, or stop did
        } finally {
            if (keepAliveTask != null) {
                keepAliveTask.cancel(false);
            }
            sockets.remove(socket);
            close(socket);
        }
    }

    private void askKeepAlive(OutputStream out) {
        int flag = QOS_REQ | (keepAliveSequence.incrementAndGet() & QOS_MASK);
        try {
            send(out, "NOTE", "PING", flag, idBytes(), new byte[0]);
        } catch (IOException e) {
            // the connection is gone; serve ends it
        }
    }

    /** One button's image: a colour of its own, as an LZFSE archive of one uncompressed block. */
    private void sendImage(OutputStream out, int index) throws IOException {
        int rgb = Color.HSBtoRGB(index / (float) BUTTON_COUNT, 0.6f, 0.9f);
        byte[] pixels = new byte[iconWidth * iconHeight * 4];
        for (int i = 0; i < pixels.length; i += 4) {
            pixels[i] = (byte) (rgb >> 16);
            pixels[i + 1] = (byte) (rgb >> 8);
            pixels[i + 2] = (byte) rgb;
            pixels[i + 3] = (byte) 0xFF;
        }
        byte[] archive = ByteBuffer.allocate(pixels.length + 12).order(ByteOrder.LITTLE_ENDIAN)
                .put("bvx-".getBytes(StandardCharsets.US_ASCII)).putInt(pixels.length).put(pixels)
                .put("bvx$".getBytes(StandardCharsets.US_ASCII)).array();
        byte[] payload = ByteBuffer.allocate(2 + archive.length).putShort((short) index).put(archive).array();
        send(out, "NOTE", "PING", NO_DROP, sha1(archive), payload);
    }

    private static void send(OutputStream out, String intent, String command, int flag, byte[] id, byte[] payload)
            throws IOException {
        byte[] packet = ByteBuffer.allocate(HEADER_LENGTH + payload.length)
                .put(intent.getBytes(StandardCharsets.US_ASCII))
                .put(command.getBytes(StandardCharsets.US_ASCII))
                .putInt(flag)
                .putInt(payload.length)
                .put(Arrays.copyOf(id, ID_LENGTH))
                .put(payload)
                .array();
        synchronized (out) {
            out.write(packet);
            out.flush();
        }
    }

    private byte[] idBytes() {
        return id.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] sha1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String setting(String property, String variable, String fallback) {
        String value = System.getProperty(property, System.getenv(variable));
        return value != null ? value : fallback;
    }

    private static ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "desktop-peer");
            thread.setDaemon(true);
            return thread;
        };
    }

    private static void close(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
