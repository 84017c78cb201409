package apdu;

/**
 * Marker for card connections that can be closed with try-with-resources.
 */
public interface CardConnection extends AutoCloseable {
}
