package unnamed;

/**
 * A connection's byte counts and connected seconds; all start at zero and nothing here updates them.
 */
public final class TimingRecord
{
    public int connectedSeconds;
    public int failedCount;
    public long bytesIn;
    public long bytesOut;

    public TimingRecord()
    {
    }
}
