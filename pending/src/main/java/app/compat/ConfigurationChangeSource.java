/*
 * Declares a pair of methods to add and remove a j3.a_2 listener.
 */
package app.compat;

public interface ConfigurationChangeSource {

    void addOnConfigurationChangedListener(j3.a_2 listener);

    void removeOnConfigurationChangedListener(j3.a_2 listener);

}
