/*
 * Kinds of connection state change; NO_CHANGE is ConnectionEvent's default and is left out of its
 * toString.
 */
package unnamed;

public enum TransitionType
{
    NO_CHANGE,
    TO_CONNECTED,
    TO_DISCONNECTED
}
