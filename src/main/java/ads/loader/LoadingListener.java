package ads.loader;

/** Specifies an object to listen to initializer events. */
public interface LoadingListener {

    /** Asks if the background initialization task should be executed. */
    boolean needsBackgroundInit();

    /** Called in the background once the initialization test flag was read. */
    void markInitTested();

    /** Asks the listener if the loading indicator display can be scheduled. */
    boolean shouldScheduleShow();

    /** Executes background initialization work. */
    void runBackgroundInit();

    /** Signals the listener that the loading indicator is being shown. */
    void showLoadingIndicator();

    /** Listens when all initialization steps are done. */
    void onAllStepsDone();
}
