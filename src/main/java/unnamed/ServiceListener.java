package unnamed;

/**
 * Listener of the VPN service; NoopServiceListener implements it with no behaviour.
 */
public interface ServiceListener {
}
