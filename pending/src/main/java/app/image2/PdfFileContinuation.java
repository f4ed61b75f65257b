/*
 * Keeps a converter, a File, the resumed value and a label between calls of exportToFile on the
 * owning PdfConverter. invokeSuspend re-enters exportToFile with a null first argument.
 */
package app.image2;

import java.io.File;

import tools.voice.PdfConverter;

public final class PdfFileContinuation extends ld.c_2 {
    public PdfConverter converter;
    public File file;
    public Object result;
    public final PdfConverter owner;
    public int label;

    public PdfFileContinuation(PdfConverter pdfToChatMarkdownConverter, ld.c_2 continuation) {
        super(continuation);
        this.owner = pdfToChatMarkdownConverter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.exportToFile(null, this);
    }
}
