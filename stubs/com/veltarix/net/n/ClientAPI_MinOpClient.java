// Stand-in for the VPN core's client (see README: stubs/). It evaluates a profile's "remote host
// port" line and, on connect, opens a TCP connection to that remote, logs in with the account,
// then sends a keep-alive line each second that the server echoes. It reports CONNECTING,
// CONNECTED, PAUSE, RESUME, RECONNECTING, DISCONNECTED and error events through event(), and
// counts the bytes it really sent and received. It tunnels no traffic of the device.
package com.veltarix.net.n;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClientAPI_MinOpClient {
    private ClientAPI_Config config;
    private ClientAPI_EvalConfig eval;
    private volatile boolean stopped;
    private volatile boolean paused;
    private volatile int reconnectSeconds = -1;
    private volatile Socket socket;
    private long bytesIn;
    private long bytesOut;

    /** Reads the profile's text: its "remote host port" line, or an error. */
    public static ClientAPI_EvalConfig eval_config_static(String content) {
        ClientAPI_EvalConfig eval = new ClientAPI_EvalConfig();
        for (String line : content.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length >= 3 && words[0].equals("remote")) {
                eval.remoteHost = words[1];
                try {
                    eval.remotePort = Integer.parseInt(words[2]);
                    return eval;
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
        eval.error = true;
        eval.message = "profile has no valid remote";
        return eval;
    }

    public ClientAPI_EvalConfig eval_config(ClientAPI_Config config) {
        this.config = config;
        this.eval = eval_config_static(config.content);
        return eval;
    }

    /** Runs the connection until stop(); the events arrive on this thread. */
    public void connect() {
        stopped = false;
        do {
            reconnectSeconds = -1;
            runOnce();
            if (reconnectSeconds > 0 && !stopped) {
                event(new ClientAPI_Event("RECONNECTING", "", false, false));
                sleep(reconnectSeconds * 1000L);
            }
        } while (reconnectSeconds >= 0 && !stopped);
        event(new ClientAPI_Event("DISCONNECTED", "", false, false));
    }

    private void runOnce() {
        event(new ClientAPI_Event("CONNECTING", eval.remoteHost + ":" + eval.remotePort, false, false));
        try (Socket s = new Socket()) {
            socket = s;
            int timeout = config.connTimeout > 0 ? config.connTimeout * 1000 : 10000;
            s.connect(new InetSocketAddress(eval.remoteHost, eval.remotePort), timeout);
            s.setSoTimeout(timeout);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String reply = exchange(in, out, "AUTH " + config.username + " " + config.password);
            if (!"OK".equals(reply)) {
                event(new ClientAPI_Event("AUTH_FAILED", reply == null ? "" : reply, true, true));
                return;
            }
            event(new ClientAPI_Event("CONNECTED", eval.remoteHost + ":" + eval.remotePort, false, false));
            for (long n = 1; !stopped && reconnectSeconds < 0; n++) {
                if (!paused && exchange(in, out, "PING " + n) == null) {
                    throw new IOException("server closed the connection");
                }
                sleep(1000L);
            }
        } catch (IOException e) {
            if (!stopped && reconnectSeconds < 0) {
                event(new ClientAPI_Event("TRANSPORT_ERROR", String.valueOf(e.getMessage()), true, true));
            }
        } finally {
            socket = null;
        }
    }

    private String exchange(BufferedReader in, OutputStream out, String line) throws IOException {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        String reply = in.readLine();
        synchronized (this) {
            bytesOut += bytes.length;
            if (reply != null) {
                bytesIn += reply.getBytes(StandardCharsets.UTF_8).length + 1;
            }
        }
        return reply;
    }

    private synchronized void sleep(long millis) {
        try {
            wait(millis);
        } catch (InterruptedException e) {
            stopped = true;
        }
    }

    public void stop() {
        stopped = true;
        closeSocket();
    }

    public void pause(String reason) {
        paused = true;
        event(new ClientAPI_Event("PAUSE", reason, false, false));
    }

    public void resume() {
        paused = false;
        event(new ClientAPI_Event("RESUME", "", false, false));
    }

    /** Drops the connection and connects again after the given seconds. */
    public void reconnect(int seconds) {
        reconnectSeconds = Math.max(seconds, 1);
        closeSocket();
    }

    private synchronized void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        notifyAll();
    }

    public synchronized long bytes_in() {
        return bytesIn;
    }

    public synchronized long bytes_out() {
        return bytesOut;
    }

    public ClientAPI_ConnectionInfo connection_info() {
        ClientAPI_ConnectionInfo info = new ClientAPI_ConnectionInfo();
        info.serverHost = eval.remoteHost;
        info.serverPort = eval.remotePort;
        info.user = config.username;
        return info;
    }

    /** Overridden by the app to receive the connection's events. */
    protected void event(ClientAPI_Event event) {
    }
}
