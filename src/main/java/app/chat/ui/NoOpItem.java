/*
 * A single shared MarkdownBlock with no data, always reached through INSTANCE.
 */
package app.chat.ui;

public final class NoOpItem extends MarkdownBlock {
    public static final NoOpItem INSTANCE = new NoOpItem();
}
