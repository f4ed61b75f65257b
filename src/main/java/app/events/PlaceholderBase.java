/*
 * An empty abstract class that declares no fields or methods.
 */
package app.events;

public abstract class PlaceholderBase {

}
