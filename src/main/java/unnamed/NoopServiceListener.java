/*
 * Implements ServiceListener while declaring nothing beyond an empty constructor.
 */
package unnamed;

public final class NoopServiceListener implements ServiceListener
{
    public NoopServiceListener()
    {
    }
}
