/*
 * Carries one connection event: its name, an info text, an optional expiry deadline on the
 * elapsed-realtime clock, retry counters, a transition, and the provider that handles it. toString
 * builds a log line, isExpired checks the deadline, and isHandledBy tests the handler against a
 * given provider.
 */
package unnamed;

import android.os.SystemClock;

import com.veltarix.net.n.ClientAPI_ConnectionInfo;

public final class ConnectionEvent
{
    public String event;

    public String info;

    public long deadline;

    public int priority;

    public int retryCount;
    public int attempts;

    public int code;
    public String detail;

    public TransitionType transition;
    public PendingIntentProvider handler;
    public int flags;
    public ClientAPI_ConnectionInfo connectionInfo;

    /**
     * Defaults: deadline 0 means no expiry, priority and code are -1, retryCount is 1, and
     * transition is NO_CHANGE; event and info stay null until assigned.
     */
    public ConnectionEvent()
    {
        deadline = 0L;
        priority = -1;
        retryCount = 1;
        attempts = 0;
        code = -1;
        transition = TransitionType.NO_CHANGE;
    }


    public final String toString()
    {
        StringBuffer eventString = new StringBuffer();
        eventString.append(String.format("EVENT: %s", this.event));
        // info must be non-null here; an empty info adds nothing, so event "X" with info "" prints
        // just "EVENT: X".
        if (this.info.length() > 0)
        {
            eventString.append(String.format(" info='%s'", this.info));
        }
        if (this.transition != TransitionType.NO_CHANGE)
        {
            eventString.append(String.format(" trans=%s", this.transition));
        }
        return eventString.toString();
    }

    public final boolean isExpired()
    {
        // A zero deadline never expires; any other deadline expires only once elapsedRealtime is
        // strictly greater than it.
        if (this.deadline == 0)
        {
            return false;
        }
        return SystemClock.elapsedRealtime() > this.deadline;
    }

    public final boolean isHandledBy(PendingIntentProvider provider)
    {
        if (this.handler == null)
        {
            return false;
        }
        // Flag 0x10 makes any set handler count as handling; without it, the event counts as
        // handled only when its handler is a different object from the given provider, so handler
        // == provider with flags 0 gives false.
        if ((this.flags & 0x10) != 0)
        {
            return true;
        }
        if (this.handler != provider)
        {
            return true;
        }
        return false;
    }
}
