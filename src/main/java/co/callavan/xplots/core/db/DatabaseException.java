package co.callavan.xplots.core.db;

/// The database couldn't be opened, brought up to date or read. The message says which and why,
/// ready for the console.
public class DatabaseException extends Exception {
	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
