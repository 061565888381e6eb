// Stand-in for the VPN core's ClientAPI_EvalConfig (see README: stubs/): a profile's text, evaluated.
package com.veltarix.net.n;

public class ClientAPI_EvalConfig {
    public boolean error;
    public String message = "";
    public String remoteHost = "";
    public int remotePort;
}
