package example.scaleservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the Wi-Fi scale (a device, not rebuilt): only its pairing server, so that the app's
 * pairing screens can run. It listens on 127.0.0.1, decodes each Base64 command A001..A008 the app
 * sends (home SSID, password, server, port, firmware URL, unit, user id, token), answers each with
 * the Base64 of D00nOK, closes the connection after A008 and then registers itself in the backend
 * stand-in as a device of that user, under the key the app polls for (device/{key}/{home SSID}).
 * Its Wi-Fi name and address are the settings scale.ssid and scale.bssid; a run hands them to the
 * app through Robolectric's Wi-Fi shadows (see the README).
 */
public class ScaleStandIn {

    public static final String SSID = System.getProperty("scale.ssid", "kakaofriends_scale_AB12");
    public static final String BSSID = System.getProperty("scale.bssid", "12:34:56:78:9a:bc");

    private static final int COMMAND_COUNT = 8;
    /** What the scale reports when it registers: one firmware behind backend.json's latest, a full battery. */
    private static final int FIRMWARE_VERSION = 3;
    private static final int BATTERY = 100;

    private final ServerSocket mServerSocket;
    private final BackendStandIn mBackend;

    /** Starts listening on 127.0.0.1; port 0 takes a free one. */
    public ScaleStandIn(int port, BackendStandIn backend) throws IOException {
        mBackend = backend;
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServerSocket.isClosed()) {
                    try (Socket socket = mServerSocket.accept()) {
                        pair(socket);
                    } catch (IOException e) {
                        if (!mServerSocket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "scale-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public void stop() throws IOException {
        mServerSocket.close();
    }

    /** The key the app builds from the scale's BSSID and SSID when it asks the backend for the device. */
    public static String deviceKey() {
        return BSSID.replace(":", "").substring(0, 8) + SSID.substring(SSID.length() - 4);
    }

    /** One pairing: each command comes as one Base64 write with no delimiter, each answer goes the same way. */
    private void pair(Socket socket) throws IOException {
        String[] values = new String[COMMAND_COUNT + 1];
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        StringBuilder pending = new StringBuilder();
        byte[] bytes = new byte[1024];
        int length;
        while ((length = in.read(bytes)) > 0) {
            pending.append(new String(bytes, 0, length, StandardCharsets.US_ASCII));
            if (pending.length() % 4 != 0) {
                continue; // a command split across reads
            }
            String command = new String(Base64.getDecoder().decode(pending.toString()), StandardCharsets.UTF_8);
            pending.setLength(0);
            int index = command.startsWith("A00") && command.length() > 3 ? command.charAt(3) - '0' : -1;
            if (index < 1 || index > COMMAND_COUNT) {
                System.out.println("scale: unknown command " + command);
                continue;
            }
            values[index] = command.substring(4);
            System.out.println("scale: A00" + index + " received");
            out.write(Base64.getEncoder().encode(("D00" + index + "OK").getBytes(StandardCharsets.US_ASCII)));
            out.flush();
            if (index == COMMAND_COUNT) {
                socket.close();
                register(values);
                return;
            }
        }
    }

    private void register(String[] values) {
        // The real scale reports to the server it got in A003/A004; here it registers in-process.
        // values[1] is the home SSID, values[7] the user id, values[8] the user's token.
        int id = mBackend.registerDevice(Long.parseLong(values[7].trim()), values[8], deviceKey(), values[1], FIRMWARE_VERSION, BATTERY);
        System.out.println("scale: " + (id == -1 ? "no user with that id and token" : "registered as " + deviceKey() + " on " + values[1]));
    }
}
