/*
 * Holds only the resumed value and a label for renderPage on the owning PdfConverter.
 * invokeSuspend records the value, sets the sign bit of label and calls renderPage again.
 */
package app.image2;

import tools.voice.PdfConverter;

public final class PdfPageContinuation extends ld.c_2 {
    public Object result;
    public final PdfConverter owner;
    public int label;

    public PdfPageContinuation(PdfConverter pdfToChatMarkdownConverter, ld.c_2 continuation) {
        super(continuation);
        this.owner = pdfToChatMarkdownConverter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.renderPage(null, this);
    }
}
