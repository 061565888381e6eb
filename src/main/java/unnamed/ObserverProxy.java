package unnamed;

/**
 * Holds the StateObserver that receives session changes on API 21 and above.
 */
final class ObserverProxy<T extends StateObserver> {
    final T observer;

    ObserverProxy(T observer) {
        this.observer = observer;
    }
}
