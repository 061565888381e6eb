package unnamed;

/**
 * The session callback a CallbackDispatcher hands messages to below API 21.
 */
public interface MediaSessionCallback {
}
