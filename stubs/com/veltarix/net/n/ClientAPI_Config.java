// Stand-in for the VPN core's ClientAPI_Config (see README: stubs/): what a connection is built from.
package com.veltarix.net.n;

public class ClientAPI_Config {
    public String content = "";
    public String username = "";
    public String password = "";
    public int connTimeout;
}
