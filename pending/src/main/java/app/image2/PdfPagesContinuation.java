/*
 * Keeps the working state of renderPages between calls: a PdfDocument, an iterator, a page count
 * and index, a path, a name and a converter. invokeSuspend saves the resumed value, sets the sign
 * bit of label and calls renderPages again with this object, declaring IOException to its caller.
 */
package app.image2;

import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.util.Iterator;

import tools.voice.PdfConverter;

public final class PdfPagesContinuation extends ld.c_2 {
    public PdfConverter converter;
    public String name;
    public PdfDocument document;
    public Iterator iterator;
    public String path;
    public int pageCount;
    public int pageIndex;
    public Object result;
    public final PdfConverter owner;
    public int label;

    public PdfPagesContinuation(PdfConverter pdfToChatMarkdownConverter, ld.c_2 continuation) {
        super(continuation);
        this.owner = pdfToChatMarkdownConverter;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.renderPages(null, this);
    }
}
