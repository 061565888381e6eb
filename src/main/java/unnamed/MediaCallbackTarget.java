package unnamed;

/**
 * A CallbackDispatcher that a MediaControllerCallbackStub forwards to.
 */
public abstract class MediaCallbackTarget extends CallbackDispatcher {
}
