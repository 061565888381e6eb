package unnamed;

/**
 * Mutable counters and times; all start at zero and nothing here updates them.
 */
public final class TimingRecord
{
    public int startedCount;
    public int failedCount;
    public long totalTime;
    public long lastTime;

    public TimingRecord()
    {
    }
}
