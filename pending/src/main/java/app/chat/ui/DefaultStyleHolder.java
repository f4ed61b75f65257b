/*
 * Holds one mutable style field that starts as d_2.e and can be reassigned.
 */
package app.chat.ui;

import d1.d_2;

public final class DefaultStyleHolder {
    public d_2 style = d_2.e;
}
