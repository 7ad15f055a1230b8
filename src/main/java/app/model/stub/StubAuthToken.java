/*
 * Token class with no fields, so it carries no data.
 */
package app.model.stub;

public final class StubAuthToken {

    @Override
    public int hashCode() {
        throw null;
    }
}
