/*
 * Base type that stores a label string given at construction, kept in a final field.
 */
package app.login.coroutine;

public abstract class LabeledItem {
    public final String label;

    public LabeledItem(String str) {
        this.label = str;
    }
}
