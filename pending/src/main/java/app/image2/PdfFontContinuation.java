/*
 * Carries a name, the resumed value and a label for loadFont on the owning PdfConverter.
 * invokeSuspend stores the value and calls loadFont again with two null arguments.
 */
package app.image2;

import tools.voice.PdfConverter;

public final class PdfFontContinuation extends ld.c_2 {
    public Object result;
    public final PdfConverter owner;
    public String name;
    public int label;

    public PdfFontContinuation(PdfConverter pdfToChatMarkdownConverter, ld.c_2 continuation) {
        super(continuation);
        this.owner = pdfToChatMarkdownConverter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadFont(null, null, this);
    }
}
