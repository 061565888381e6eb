/*
 * An unchecked exception with no message or cause, so callers need not declare it.
 */
package unnamed;

public final class ServiceException extends RuntimeException
{
    public ServiceException()
    {
    }
}
