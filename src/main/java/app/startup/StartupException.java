package app.startup;

/**
 * A {@link RuntimeException} thrown if anything goes wrong during App Startup.
 */
public final class StartupException extends RuntimeException {
    /**
     * Constructs a new {@link StartupException} with a throwable.
     *
     * @param throwable The exception thrown.
     */
    public StartupException(Throwable throwable) {
        // The original failure is kept as the cause, so its stack trace is reported too.
        super(throwable);
    }

    public StartupException() {}

    // The argument is ignored; it only selects the missing-context message.
    public StartupException(int code) {
        super("Context cannot be null");
    }
}
