/*
 * Empty abstract base type with no members, so it declares no behavior of its own.
 */
package unnamed;

public abstract class CallbackBase {
}
