/*
 * Two plain mutable fields, a text flag and a page count, with no behaviour.
 */
package app.image2;

public final class PdfExportState {
    public boolean hasText;
    public int pageCount;
}
