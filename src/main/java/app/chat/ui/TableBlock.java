/*
 * A markdown table block that holds header cells and rows of cell strings, with value equality
 * over both lists.
 */
package app.chat.ui;

import java.util.List;

public final class TableBlock extends MarkdownBlock {
    public final List<String> headers;
    public final List<List<String>> rows;

    public TableBlock(List<String> headers, List<List<String>> rows) {
        this.headers = headers;
        this.rows = rows;
    }

    /**
     * Two tables are equal when they are the same object, or when both their headers and rows are
     * equal by List.equals, so order matters.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TableBlock) {
                TableBlock tableBlock = (TableBlock)obj;
                if (this.headers.equals(tableBlock.headers) && this.rows.equals(tableBlock.rows)) {
                return true;
            }
        }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // With a rows hash r and a headers hash h, the result is r + 31·h; because equal tables
        // have equal lists, they give equal hashes.
        return this.rows.hashCode() + this.headers.hashCode() * 31;
    }

    public final String toString() {
        return "Table(headers=" + this.headers + ", rows=" + this.rows + ")";
    }
}
