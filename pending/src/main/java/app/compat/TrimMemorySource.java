package app.compat;

/**
 * Declares a pair of methods to add and remove a j3.a_2 listener.
 */
public interface TrimMemorySource {

    void addOnTrimMemoryListener(j3.a_2 listener);

    void removeOnTrimMemoryListener(j3.a_2 listener);

}
