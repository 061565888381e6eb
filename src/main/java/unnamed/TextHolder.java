/*
 * A mutable box for one String, which starts null.
 */
package unnamed;

public final class TextHolder
{
    public String val;

    public TextHolder()
    {
    }
}
