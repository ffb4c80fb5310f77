/*
 * Unchecked failure with a message; the two-argument constructor takes the cause first.
 */
package fan.aiflow.client.open.exception;

public class StatusCodeException extends RuntimeException {

    public StatusCodeException(String msg) {
        super(msg);
    }

    public StatusCodeException(Throwable cause, String msg) {
        super(msg, cause);
    }
}
