// Stand-in for the VPN core's ClientAPI_Event (see README: stubs/): one event of a connection.
package com.veltarix.net.n;

public class ClientAPI_Event {
    public final String name;
    public final String info;
    public final boolean error;
    public final boolean fatal;

    public ClientAPI_Event(String name, String info, boolean error, boolean fatal) {
        this.name = name;
        this.info = info;
        this.error = error;
        this.fatal = fatal;
    }
}
