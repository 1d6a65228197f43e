package app.futures;

// Gets the Completer of a new future and returns a label for it.
public interface CompleterResolver {
    Object onFutureDone(Completer completer);
}
