/*
 * Checked exception that carries only a message; callers must catch it or declare it.
 */
package app.error;

public final class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
