/*
 * A package-private class with no state and only a no-argument constructor.
 */
package unnamed;

final class PrivateMarker
{
    PrivateMarker()
    {
        super();
    }
}
