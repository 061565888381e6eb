// Stand-in for the VPN core's ClientAPI_ConnectionInfo (see README: stubs/): the server connected to.
package com.veltarix.net.n;

public class ClientAPI_ConnectionInfo {
    public String serverHost = "";
    public int serverPort;
    public String user = "";
}
