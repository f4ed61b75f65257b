/*
 * Holds precompiled Kotlin regexes that recognise Markdown emphasis, code, links, images, lists,
 * quotes, headings and rules. The MULTILINE patterns anchor ^ and $ at each line rather than only
 * at the ends of the text.
 */
package app.agent.context;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public abstract class MarkdownPatterns {
    public static final Regex bold = new Regex("\\*\\*(.+?)\\*\\*");
    /**
     * The lookarounds require a single asterisk that touches no other asterisk, so "**b**" is left
     * to bold while "*i*" matches with group 1 "i".
     */
    public static final Regex italic = new Regex("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)");
    public static final Regex strikethrough = new Regex("~~(.+?)~~");
    public static final Regex inlineCode = new Regex("`(.+?)`");
    public static final Regex link = new Regex("\\[(.+?)\\]\\(.+?\\)");
    public static final Regex heading = new Regex("^#{1,6}\\s+", RegexOption.MULTILINE);
    public static final Regex bulletList = new Regex("^[\\-*+]\\s+", RegexOption.MULTILINE);
    public static final Regex orderedList = new Regex("^\\d+\\.\\s+", RegexOption.MULTILINE);
    public static final Regex blockquote = new Regex("^>\\s+", RegexOption.MULTILINE);
    /**
     * The class [\s\S] spans newlines, which a plain dot would not, and the lazy +? stops at the
     * nearest closing fence.
     */
    public static final Regex codeFence = new Regex("```[\\s\\S]+?```", RegexOption.MULTILINE);
    public static final Regex horizontalRule = new Regex("^(-{3,}|\\*{3,}|_{3,})$", RegexOption.MULTILINE);
    public static final Regex newlines = new Regex("\\n+");
    public static final Regex boldUnderscore = new Regex("__(.+?)__");
    public static final Regex italicUnderscore = new Regex("(?<!_)_(?!_)(.+?)(?<!_)_(?!_)");
    /**
     * link also matches the bracket part of an image, e.g. "[a](u)" inside "![a](u)". link needs
     * non-empty text, while image allows empty alt text.
     */
    public static final Regex image = new Regex("!\\[.*?\\]\\(.+?\\)");
}
