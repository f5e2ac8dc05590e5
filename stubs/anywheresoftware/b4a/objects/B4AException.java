// Stand-in for the B4J runtime library: the last exception caught by a sub.
package anywheresoftware.b4a.objects;

public class B4AException {
    private final Exception exception;

    public B4AException(Exception exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return exception == null ? "" : exception.getMessage();
    }

    @Override
    public String toString() {
        return String.valueOf(exception);
    }
}
