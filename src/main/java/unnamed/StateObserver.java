package unnamed;

import java.util.List;

/**
 * Callbacks for connection state; implementers must provide all eight methods.
 */
public interface StateObserver
{
    public abstract void onConnected();

    public abstract void onEvents(List<?> events);

    public abstract void onEvent(Object event);

    public abstract void onStatusChanged(int first, int second, int third, int fourth, int fifth);

    public abstract void onDisconnected();

    public abstract void onReset();

    public abstract void onMessage(Object message);

    public abstract void onIdle();
}
