/*
 * Holds the state for one run of PdfConverter.buildBody: a StringBuilder, the latest resumed value
 * and a label. invokeSuspend passes this object back into buildBody.
 */
package app.image2;

import tools.voice.PdfConverter;

public final class PdfBodyContinuation extends ld.c_2 {
    public StringBuilder builder;
    public Object result;
    public final PdfConverter owner;
    public int label;

    public PdfBodyContinuation(PdfConverter pdfToChatMarkdownConverter, ld.c_2 continuation) {
        super(continuation);
        this.owner = pdfToChatMarkdownConverter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and leaves its low 31 bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return PdfConverter.buildBody(this.owner, null, this);
    }
}
