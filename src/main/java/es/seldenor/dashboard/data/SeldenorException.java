package es.seldenor.dashboard.data;

/**
 * A call to the manager failed: it could not be made, or the manager refused it.
 */
public class SeldenorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SeldenorException(String message) {
		super(message);
	}

	public SeldenorException(String message, Throwable cause) {
		super(message, cause);
	}
}
