package app.settings;

public final class StoppedState extends LoadIfNeededContinuation {
    public static final StoppedState INSTANCE;

    static {
        // Single instance built at class load, shared through INSTANCE.
        StoppedState stoppedState = new StoppedState();
        INSTANCE = stoppedState;
    }
}
