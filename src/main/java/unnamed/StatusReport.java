/*
 * Pairs a ServiceStatus with a label and an elapsed value; toString nests the status, so a fresh
 * report prints null/false/false/null/0.
 */
package unnamed;

public final class StatusReport
{
    public ServiceStatus status;
    public String label;
    public long elapsed;

    /**
     * Status always starts as a new ServiceStatus.
     */
    public StatusReport()
    {
        this.status = new ServiceStatus();
    }

    public final String toString()
    {
        return String.format("%s/%s/%s", this.status.toString(), this.label, this.elapsed);
    }
}
