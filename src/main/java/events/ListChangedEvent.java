package events;

/**
 * Posted by SslFileFilter when the filtered list of a list dialog has changed.
 */
public class ListChangedEvent {
}
