package unnamed;

public final class StatusReport
{
    public ServiceStatus status;
    public String label;
    public long elapsed;

    private StatusReport()
    {
        this.status = new ServiceStatus();
    }

    /**
     * The byte argument is ignored; status always starts as a new ServiceStatus.
     */
    public StatusReport(byte b)
    {
        this();
    }

    public final String toString()
    {
        return String.format("%s/%s/%s", this.status.toString(), this.label, this.elapsed);
    }
}
