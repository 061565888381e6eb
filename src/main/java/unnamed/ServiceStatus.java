/*
 * Role and two flags; toString prints role/isDeleted/hasResponse, so a fresh instance prints
 * null/false/false.
 */
package unnamed;

public final class ServiceStatus
{
    public boolean isDeleted;
    public String role;
    public boolean hasResponse;

    public final String toString()
    {
        return String.format("%s/%b/%b", role, isDeleted, hasResponse);
    }
}
