/*
 * Turns a Markdown string into Compose UI in two stages. parseBlocks splits the text line by line
 * into block models: paragraphs, headings, fenced code, quotes, tables, dividers and lists.
 * parseInline turns each block's text into an AnnotatedString with weight, monospace and link
 * styling. Markdown parses once per distinct input and sends each block to its render function;
 * list items carry child blocks, which parseListItems gets by calling back into parseBlocks and
 * renderBlocks draws at a deeper indent. Links are stored as "URL" string annotations, and
 * renderText maps a long-press position back to one and passes its URL to the caller's callback.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import app.theme.AppTheme
import app.theme.ColorValues
import com.lorlarix.osbot.R

/**
 * Matches a whole trimmed line made only of three or more of one character (-, * or _), with no
 * spaces; such a line becomes a NoOpItem divider.
 */
val hrRegex = Regex("^(-{3,}|\\*{3,}|_{3,})$")

/**
 * Matches a delimiter row: an optional leading pipe, then only whitespace, colons, pipes and
 * hyphens. parseBlocks tests it only on the line after one that contains "|".
 */
val tableDelimiterRegex = Regex("^\\|?[\\s:|-]+\\|?$")

/**
 * A bullet item is -, * or + followed by whitespace. The divider check in parseBlocks runs first,
 * so "---" is never read as a bullet.
 */
val bulletRegex = Regex("^[-*+]\\s.*")

/**
 * An ordered item is one or more digits, a dot and whitespace, e.g. "12. Step".
 */
val orderedItemRegex = Regex("^\\d+\\.\\s.*")

/**
 * Strips the number prefix from an ordered item, so "12. Step" becomes "Step"; the source number
 * is discarded.
 */
val orderedPrefixRegex = Regex("^\\d+\\.\\s")

@Composable
fun Markdown(
    markdown: String,
    modifier: Modifier = Modifier,
    baseStyle: TextStyle,
    baseFontWeight: FontWeight = FontWeight.Bold,
    baseColor: Color,
    onUrlLongPress: ((String) -> Unit)? = null
) {
    // Blank or whitespace-only input renders nothing at all, not even an empty Column.
    if (markdown.isBlank()) {
        return
    }

    // Keyed on the input string, so parsing reruns only when the text changes, not on every
    // recomposition.
    val blocks: List<MarkdownBlock> = remember(markdown) {
        parseBlocks(markdown)
    }

    val blockSpacing = dimensionResource(R.dimen.md_block_spacing)
    val hrVerticalPadding = dimensionResource(R.dimen.md_hr_padding_vertical)

    // Only maxWidth is read here; it is passed to renderTable so that two-column tables can split
    // the available width.
    BoxWithConstraints(modifier = modifier) {
        val availableWidth = maxWidth

        Column(
            verticalArrangement = Arrangement.spacedBy(blockSpacing)
        ) {
            // Top-level lists start at depth 0, which renderUnorderedList and renderOrderedList
            // turn into one indent step.
            blocks.forEach { block ->
                when (block) {
                    is Paragraph -> {
                        // Only paragraphs use the caller's style, colour and bold weight; every
                        // other block uses fixed resource-based styles.
                        renderParagraph(block, baseStyle, baseFontWeight, baseColor, onUrlLongPress)
                    }

                    is Heading -> {
                        // The parsed heading level is not passed on, so every level renders with
                        // the same size and weight.
                        renderHeading(block, onUrlLongPress)
                    }

                    is CodeBlock -> {
                        renderCodeBlock(block)
                    }

                    is BlockQuote -> {
                        renderBlockQuote(block, onUrlLongPress)
                    }

                    is TableBlock -> {
                        renderTable(block, availableWidth, onUrlLongPress)
                    }

                    is NoOpItem -> {
                        // NoOpItem is what parseBlocks emits for a divider line such as "***".
                        HorizontalDivider(modifier = Modifier.padding(vertical = hrVerticalPadding))
                    }

                    is UnorderedList -> renderUnorderedList(block, 0, onUrlLongPress)
                    is OrderedList -> renderOrderedList(block, 0, onUrlLongPress)
                }
            }
        }
    }
}

@Composable
fun renderParagraph(
    paragraph: Paragraph,
    baseStyle: TextStyle,
    baseFontWeight: FontWeight,
    baseColor: Color,
    onUrlLongPress: ((String) -> Unit)?
) {
    // baseFontWeight becomes the weight applied to ** and *** spans inside the paragraph.
    renderText(
        text = parseInline(paragraph.text, baseFontWeight),
        style = baseStyle,
        color = baseColor,
        onUrlLongPress = onUrlLongPress
    )
}

@Composable
fun renderHeading(h: Heading, onUrlLongPress: ((String) -> Unit)?) {
    val fontSize = dimensionResource(R.dimen.md_heading_font_size).value.sp
    val lineHeight = dimensionResource(R.dimen.md_heading_line_height).value.sp
    val paddingTop = dimensionResource(R.dimen.md_heading_padding_top)
    val paddingBottom = dimensionResource(R.dimen.md_heading_padding_bottom)
    // Bold spans inside a heading use weight 450, the same as the heading text, so they do not
    // stand out from it.
    val text = parseInline(h.text, FontWeight(450))
    val headingStyle = TextStyle(
        fontSize = fontSize,
        fontWeight = FontWeight(450),
        lineHeight = lineHeight
    )
    renderText(
        text = text,
        style = headingStyle,
        color = AppTheme.colors.textPrimary,
        modifier = Modifier.padding(top = paddingTop, bottom = paddingBottom),
        onUrlLongPress = onUrlLongPress
    )
}

@Composable
fun renderCodeBlock(code: CodeBlock) {
    // The clipboard and context are captured during composition because the click lambda and
    // contentDescription run outside it.
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    val cornerRadius = dimensionResource(R.dimen.md_code_block_corner_radius)
    val paddingHorizontal = dimensionResource(R.dimen.md_code_block_padding_horizontal)
    val headerPaddingVertical = dimensionResource(R.dimen.md_code_block_header_padding_vertical)
    val contentPaddingVertical = dimensionResource(R.dimen.md_code_block_content_padding_vertical)
    val fontSize = dimensionResource(R.dimen.md_code_block_font_size).value.sp
    val lineHeight = dimensionResource(R.dimen.md_code_block_line_height).value.sp
    val copyButtonSize = dimensionResource(R.dimen.md_code_copy_button_size)
    val copyIconSize = dimensionResource(R.dimen.md_code_copy_icon_size)
    val shape = RoundedCornerShape(cornerRadius)
    // The fill is the theme's outlineVariant at 30% alpha. Inline code in parseInline uses the
    // same colour at 40%.
    val background = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = background
    ) {
        Column {
            // Header row: language label and copy button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = paddingHorizontal, vertical = headerPaddingVertical),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // language is whatever followed the opening fence; it may be an empty string, in
                // which case the label row still shows the copy button.
                Text(
                    text = code.language,
                    modifier = Modifier.weight(1f),
                    style = TextStyle(fontSize = fontSize, lineHeight = lineHeight)
                )
                // Copies only the code body, without the fence lines or the language label.
                IconButton(
                    onClick = { clipboardManager.setText(AnnotatedString(code.code)) },
                    modifier = Modifier.size(copyButtonSize)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.ContentCopy,
                        contentDescription = context.getString(android.R.string.copy),
                        modifier = Modifier.size(copyIconSize)
                    )
                }
            }
            // The code is shown as parsed, with its original indentation, because parseBlocks
            // keeps fenced lines untrimmed.
            Text(
                text = code.code,
                modifier = Modifier.padding(
                    start = paddingHorizontal,
                    end = paddingHorizontal,
                    bottom = contentPaddingVertical
                ),
                style = TextStyle(
                    fontSize = fontSize,
                    lineHeight = lineHeight,
                    fontFamily = FontFamily.Monospace
                )
            )
        }
    }
}

@Composable
fun renderBlockQuote(quote: BlockQuote, onUrlLongPress: ((String) -> Unit)?) {
    // The colours follow the system dark setting rather than AppTheme: white or black at 10% alpha
    // for the background and 40% for the text.
    val darkTheme = isSystemInDarkTheme()
    val quoteBackground = (if (darkTheme) Color.White else Color.Black).copy(alpha = 0.1f)
    val quoteColor = (if (darkTheme) Color.White else Color.Black).copy(alpha = 0.4f)
    val paddingStart = dimensionResource(R.dimen.md_blockquote_padding_start)
    val paddingVertical = dimensionResource(R.dimen.md_blockquote_padding_vertical)
    val fontSize = dimensionResource(R.dimen.md_body_font_size).value.sp
    val lineHeight = dimensionResource(R.dimen.md_body_line_height).value.sp

    // drawBehind fills the whole box before the padding is applied, so the tint also covers the
    // padded area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind { drawRect(color = quoteBackground) }
            .padding(
                start = paddingStart,
                top = paddingVertical,
                bottom = paddingVertical
            )
    ) {
        // parseInline gets the default Bold weight here. quote.text keeps its line breaks because
        // parseBlocks joins quote lines with "\n".
        renderText(
            text = parseInline(quote.text),
            style = TextStyle(fontSize = fontSize, fontWeight = FontWeight(330), lineHeight = lineHeight),
            color = quoteColor,
            onUrlLongPress = onUrlLongPress
        )
    }
}

@Composable
fun renderTable(table: TableBlock, availableWidth: Dp, onUrlLongPress: ((String) -> Unit)?) {
    val scrollState = rememberScrollState()
    val cornerRadius = dimensionResource(R.dimen.md_table_corner_radius)
    val borderWidth = dimensionResource(R.dimen.md_table_border_width)
    val cellPadding = dimensionResource(R.dimen.md_table_cell_padding)
    val dividerWidth = dimensionResource(R.dimen.md_table_divider_width)
    val columnMaxWidth = dimensionResource(R.dimen.md_table_col_max_width)
    val headerFontSize = dimensionResource(R.dimen.md_table_header_font_size).value.sp
    val headerLineHeight = dimensionResource(R.dimen.md_table_header_line_height).value.sp
    val cellFontSize = dimensionResource(R.dimen.md_table_cell_font_size).value.sp
    val cellLineHeight = dimensionResource(R.dimen.md_table_cell_line_height).value.sp
    val shape = RoundedCornerShape(cornerRadius)
    val headerBackground = if (isSystemInDarkTheme()) ColorValues.DarkTableHeader else ColorValues.LightTableHeader
    val borderColor = AppTheme.colors.surface
    // The column count comes only from the header row. Body rows with fewer cells are padded with
    // empty cells below, and extra cells are not shown.
    val columnCount = table.headers.size
    val hasTwoColumns = columnCount == 2
    val headerStyle = TextStyle(fontSize = headerFontSize, fontWeight = FontWeight(450), lineHeight = headerLineHeight)
    val cellStyle = TextStyle(fontSize = cellFontSize, fontWeight = FontWeight(330), lineHeight = cellLineHeight)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(borderWidth, borderColor, shape),
        shape = shape,
        color = Color.Transparent
    ) {
        // Exactly two columns split the available width equally, e.g. 360dp gives 180dp each; any
        // other count uses the fixed max width per column and relies on horizontal scrolling.
        val columnWidth = if (hasTwoColumns) availableWidth / columnCount else columnMaxWidth

        // The scroll modifier sits inside the bordered Surface, so the border stays fixed while
        // the cells scroll within it.
        Column(modifier = Modifier.horizontalScroll(scrollState)) {
            // IntrinsicSize.Min gives the row the height of its tallest cell, so each
            // VerticalDivider stretches to the full row height.
            Row(
                modifier = Modifier
                    .height(IntrinsicSize.Min)
                    .background(
                        headerBackground,
                        RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
                    )
            ) {
                // The header row's background has only the top corners rounded, matching the
                // Surface shape above the first body row.
                table.headers.forEachIndexed { index: Int, header: String ->
                    renderText(
                        text = parseInline(header, FontWeight(450)),
                        style = headerStyle,
                        color = AppTheme.colors.textPrimary,
                        modifier = Modifier
                            .width(columnWidth)
                            .padding(cellPadding),
                        onUrlLongPress = onUrlLongPress
                    )
                    // Dividers go only between columns, so n columns get n - 1 vertical dividers.
                    if (index < columnCount - 1) {
                        VerticalDivider(thickness = dividerWidth, color = borderColor)
                    }
                }
            }

            // The horizontal divider is as wide as the cells combined, not counting the vertical
            // dividers, and it comes before each body row to separate it from the row above.
            table.rows.forEach { row: List<String> ->
                HorizontalDivider(
                    modifier = Modifier.width(columnWidth * columnCount),
                    thickness = dividerWidth,
                    color = borderColor
                )
                Row(modifier = Modifier.height(IntrinsicSize.Min)) {
                    for (index in 0 until columnCount) {
                        // getOrElse fills missing cells with an empty string, so a short row still
                        // draws every column and divider.
                        renderText(
                            text = parseInline(row.getOrElse(index) { "" }),
                            style = cellStyle,
                            color = AppTheme.colors.textPrimary,
                            modifier = Modifier
                                .width(columnWidth)
                                .padding(cellPadding),
                            onUrlLongPress = onUrlLongPress
                        )
                        if (index < columnCount - 1) {
                            VerticalDivider(thickness = dividerWidth, color = borderColor)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun renderUnorderedList(
    list: UnorderedList,
    depth: Int = 0,
    onUrlLongPress: ((String) -> Unit)?
) {
    // All list sizes come from dimension resources, so nested lists share the same spacing and
    // indent step.
    val itemSpacing = dimensionResource(R.dimen.md_list_item_spacing)
    val indentStep = dimensionResource(R.dimen.md_list_indent)
    val fontSize = dimensionResource(R.dimen.md_body_font_size).value.sp
    val lineHeight = dimensionResource(R.dimen.md_body_line_height).value.sp
    val baseStyle = TextStyle(fontSize = fontSize, fontWeight = FontWeight(330), lineHeight = lineHeight)

    Column(verticalArrangement = Arrangement.spacedBy(itemSpacing)) {
        // Each item is a row with the bullet, then its child blocks rendered below it by
        // renderBlocks.
        list.items.forEach { item ->
            Row(modifier = Modifier.padding(start = indentStep * (depth + 1))) {
                // The bullet is a separate Text, so a wrapped line of item text stays aligned
                // after the bullet and does not run under it.
                Text(text = "• ", color = AppTheme.colors.textPrimary, style = baseStyle)
                renderText(
                    text = parseInline(item.text),
                    style = baseStyle,
                    color = AppTheme.colors.textPrimary,
                    onUrlLongPress = onUrlLongPress
                )
            }

            // Render nested children at deeper indent
            renderBlocks(
                blocks = item.children,
                depth = depth,
                indentStep = indentStep,
                baseStyle = baseStyle,
                onUrlLongPress = onUrlLongPress
            )
        }
    }
}

@Composable
fun renderOrderedList(
    list: OrderedList,
    depth: Int = 0,
    onUrlLongPress: ((String) -> Unit)?
) {
    val itemSpacing = dimensionResource(R.dimen.md_list_item_spacing)
    val indentStep = dimensionResource(R.dimen.md_list_indent)
    val numberWidthSingle = dimensionResource(R.dimen.md_ordered_list_num_width_single)
    val numberWidthDouble = dimensionResource(R.dimen.md_ordered_list_num_width_double)
    val fontSize = dimensionResource(R.dimen.md_body_font_size).value.sp
    val lineHeight = dimensionResource(R.dimen.md_body_line_height).value.sp
    val baseStyle = TextStyle(fontSize = fontSize, fontWeight = FontWeight(330), lineHeight = lineHeight)

    Column(verticalArrangement = Arrangement.spacedBy(itemSpacing)) {
        // Items are numbered by their position from 1, whatever numbers the source used, e.g. "5.
        // a" and "6. b" render as "1." and "2.".
        var itemNum = 0
        list.items.forEach { item ->
            itemNum++

            Row(modifier = Modifier.padding(start = indentStep * (depth + 1))) {
                // Numbers 1–9 get the narrower fixed width and 10 and above the wider one, so the
                // text of items with the same digit count lines up.
                Text(
                    text = "$itemNum.",
                    modifier = Modifier.width(if (itemNum < 10) numberWidthSingle else numberWidthDouble),
                    color = AppTheme.colors.textPrimary,
                    style = baseStyle.copy(fontWeight = if (item.text.startsWith("**")) FontWeight(450) else FontWeight(330))
                )
                // The number is bolded when the item text starts with "**", so that it matches a
                // bold lead-in in the item.
                renderText(
                    text = parseInline(item.text),
                    style = baseStyle,
                    color = AppTheme.colors.textPrimary,
                    onUrlLongPress = onUrlLongPress
                )
            }

            // depth is passed unchanged, because renderBlocks adds 1 for nested lists and 2 for
            // paragraphs itself.
            renderBlocks(
                blocks = item.children,
                depth = depth,
                indentStep = indentStep,
                baseStyle = baseStyle,
                onUrlLongPress = onUrlLongPress
            )
        }
    }
}

/**
 * Shared text renderer. It adds long-press link handling only when a callback is given; otherwise
 * it falls back to a plain Text.
 */
@Composable
fun renderText(
    text: AnnotatedString,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    onUrlLongPress: ((String) -> Unit)?
) {
    // With no callback, no pointer input is attached, so gestures pass through to the parents.
    if (onUrlLongPress == null) {
        Text(
            text = text,
            modifier = modifier,
            color = color,
            style = style
        )
        return
    }

    // Holds the latest layout from onTextLayout. The gesture handler needs it to map a touch
    // position to a character offset.
    val localTextLayoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    // The gesture coroutine is keyed only on text, so it would otherwise keep the first callback;
    // rememberUpdatedState always lets it call the newest one.
    val currentOnUrlLongPress = rememberUpdatedState<(String) -> Unit>(onUrlLongPress)

    Text(
        text = text,
        modifier = modifier.pointerInput(text) {
            detectTapGestures(
                onLongPress = { pos ->
                    val layout = localTextLayoutResult.value
                    if (layout != null) {
                        // A long press before the first layout is ignored, because the layout
                        // stays null until then.
                        val offset = layout.getOffsetForPosition(pos)
                        // An empty range at the offset returns every string annotation that covers
                        // that character, whatever its tag. parseInline only adds "URL"
                        // annotations.
                        val annotations = text.getStringAnnotations(offset, offset)
                        if (annotations.isNotEmpty()) {
                            // If several annotations overlap, only the first URL is passed on.
                            currentOnUrlLongPress.value(annotations.first().item)
                        }
                    }
                }
            )
        },
        color = color,
        onTextLayout = { localTextLayoutResult.value = it },
        style = style
    )
}

/**
 * Renders a list item's child blocks. Nested lists go one depth deeper, and paragraphs are
 * indented depth + 2 steps, e.g. at depth 0 both sit two steps in. Headings, code, quotes, tables
 * and dividers among the children are not rendered.
 */
@Composable
fun renderBlocks(
    blocks: List<MarkdownBlock>,
    depth: Int,
    indentStep: Dp,
    baseStyle: TextStyle,
    onUrlLongPress: ((String) -> Unit)?
) {
    blocks.forEach { block ->
        when (block) {
            is UnorderedList -> renderUnorderedList(block, depth + 1, onUrlLongPress)
            is OrderedList -> renderOrderedList(block, depth + 1, onUrlLongPress)
            is Paragraph -> renderText(
                text = parseInline(block.text),
                style = baseStyle,
                color = AppTheme.colors.textPrimary,
                modifier = Modifier.padding(start = indentStep * (depth + 2)),
                onUrlLongPress = onUrlLongPress
            )

            else -> {}
        }
    }
}

/**
 * Collects consecutive list items starting at startIndex. It returns them with the index of the
 * first line not consumed, which the caller resumes from. pattern decides what starts an item,
 * textTransform strips the marker, and shouldContinue decides whether a blank line may be crossed.
 */
fun parseListItems(
    lines: List<String>,
    startIndex: Int,
    pattern: Regex,
    textTransform: (String) -> String,
    shouldContinue: (List<String>, Int) -> Boolean
): Pair<List<ListItem>, Int> {
    val items = ArrayList<ListItem>()
    var i = startIndex

    while (i < lines.size) {
        val rawLine = lines[i]
        // Matching uses the trimmed line, so an indented line of the same list kind joins as a
        // sibling item; only other indented content reaches the child branch below.
        val line = rawLine.trim()

        if (pattern.matches(line)) {
            items.add(
                ListItem(
                    text = textTransform(line),
                    children = emptyList()
                )
            )
            i++
            continue
        }

        // Indented lines belong to the previous item as nested blocks
        if (rawLine.startsWith("   ") && line.isNotBlank() && items.isNotEmpty()) {
            // The child block runs until the next blank or non-indented line; each of its lines is
            // trimmed before reparsing.
            val childLines = mutableListOf(line)
            i++
            while (i < lines.size && lines[i].startsWith("   ") && lines[i].trim().isNotBlank()) {
                childLines.add(lines[i].trim())
                i++
            }

            // Recursive call: the child lines are parsed as a full document, so an indented "1. x"
            // under a bullet becomes a nested ordered list.
            val childBlocks = parseBlocks(childLines.joinToString("\n"))
            // The last item is replaced by a copy whose children list has the new blocks appended,
            // so several indented runs under one item add up.
            val lastItem = items.removeAt(items.lastIndex)
            items.add(
                ListItem(
                    text = lastItem.text,
                    children = lastItem.children + childBlocks
                )
            )
            continue
        }

        if (line.isBlank()) {
            // A blank line is crossed only when the next line is another item of the same kind or,
            // through shouldContinue, an indented line; two blank lines in a row end the list.
            val nextLine = lines.getOrNull(i + 1)?.trim().orEmpty()
            if (pattern.matches(nextLine) || shouldContinue(lines, i)) {
                i++
                continue
            }
            // i stays on the blank line, and parseBlocks skips it with its final i++.
            break
        }

        // Any other non-indented line ends the list without consuming that line.
        break
    }

    return items to i
}

/**
 * Block parser. Each trimmed line is tested in a fixed order: fence, heading, divider, quote,
 * table, bullet, ordered item, paragraph. The first match consumes one or more lines and the loop
 * continues from the line after them.
 */
fun parseBlocks(text: String): ArrayList<MarkdownBlock> {
    val blocks = ArrayList<MarkdownBlock>()
    val lines = text.lines()
    var i = 0

    while (i < lines.size) {
        val line = lines[i].trim()

        // Inside a fence, lines are kept untrimmed and unparsed. A fence that is never closed
        // takes every remaining line.
        if (line.startsWith("```")) {
            val language = line.removePrefix("```").trimStart()
            val codeLines = mutableListOf<String>()
            i++
            while (i < lines.size && !lines[i].trim().startsWith("```")) {
                codeLines.add(lines[i])
                i++
            }
            blocks.add(CodeBlock(language, codeLines.joinToString("\n")))
            // Steps past the closing fence, or past the end when the fence is unclosed.
            i++
            continue
        }

        // Any line starting with '#' becomes a heading, even with no space after it.
        if (line.startsWith("#")) {
            // The level is the count of leading '#'s, clamped to 1..6, e.g. "######## Title" gives
            // level 6 with content "Title".
            val level = line.takeWhile { it == '#' }.length
            val content = line.removePrefix("#".repeat(level)).trim()
            blocks.add(Heading(level.coerceIn(1, 6), content))
            i++
            continue
        }

        if (line.matches(hrRegex)) {
            blocks.add(NoOpItem.INSTANCE)
            i++
            continue
        }

        // Consecutive '>' lines merge into one quote. Only one '>' is removed per line, so "> > x"
        // keeps "> x".
        if (line.startsWith(">")) {
            val quoteBuilder = mutableListOf<String>()
            while (i < lines.size && lines[i].trim().startsWith(">")) {
                quoteBuilder.add(lines[i].trim().removePrefix(">").trim())
                i++
            }
            blocks.add(BlockQuote(quoteBuilder.joinToString("\n")))
            continue
        }

        // A pipe alone is not enough: the next line must be a delimiter row, or the line falls
        // through to the checks below.
        if (line.contains("|")) {
            val nextLine = lines.getOrNull(i + 1)?.trimStart().orEmpty()
            if (nextLine.matches(tableDelimiterRegex)) {
                val headers = parseTableRow(line)
                // Skips the header and delimiter lines. Body rows then continue while each line
                // contains any "|", and stop at the first line without one.
                i += 2

                val rows = mutableListOf<List<String>>()
                while (i < lines.size && lines[i].contains("|")) {
                    rows.add(parseTableRow(lines[i].trim()))
                    i++
                }
                blocks.add(TableBlock(headers, rows))
                continue
            }
        }

        if (line.matches(bulletRegex)) {
            val (items, endIndex) = parseListItems(
                lines,
                i,
                bulletRegex,
                { it.substring(2).trim() },
                { allLines, index -> allLines.getOrNull(index + 1)?.startsWith("   ") == true }
            )
            // endIndex points at the first unconsumed line, possibly a blank one, which this loop
            // then skips.
            i = endIndex
            blocks.add(UnorderedList(items))
            continue
        }

        if (line.matches(orderedItemRegex)) {
            val (items, endIndex) = parseListItems(
                lines,
                i,
                orderedItemRegex,
                { it.replaceFirst(orderedPrefixRegex, "").trim() },
                { allLines, index -> allLines.getOrNull(index + 1)?.startsWith("   ") == true }
            )
            i = endIndex
            blocks.add(OrderedList(items))
            continue
        }

        // Paragraph lines run until a blank line or a line that would start a heading, fence,
        // quote, list item or divider. Table lines are not a stop condition, so they join the
        // paragraph.
        if (line.isNotBlank()) {
            val paraBuilder = mutableListOf<String>()
            while (
                i < lines.size &&
                lines[i].isNotBlank() &&
                !lines[i].trim().startsWith("#") &&
                !lines[i].trim().startsWith("```") &&
                !lines[i].trim().startsWith(">") &&
                !lines[i].trim().matches(bulletRegex) &&
                !lines[i].trim().matches(orderedItemRegex) &&
                !lines[i].trim().matches(hrRegex)
            ) {
                // Lines are stored untrimmed.
                paraBuilder.add(lines[i])
                i++
            }

            // Single line breaks become spaces, e.g. "a\nb" renders as "a b".
            blocks.add(Paragraph(paraBuilder.joinToString(" ")))
            continue
        }

        // Only blank lines reach here; they separate blocks and produce nothing.
        i++
    }

    return blocks
}

/**
 * Splits a row into cells. The outer pipes are removed only when the line both starts and ends
 * with "|", e.g. "| a | b |" gives cells "a " and "b "; only leading spaces are trimmed.
 */
fun parseTableRow(line: String): List<String> {
    return line
        .trimStart()
        .removeSurrounding("|")
        .split("|")
        .map { it.trimStart() }
}

/**
 * If [text] contains a URL at [start], returns the end index (exclusive).
 * Matches `scheme://rest-of-url`; the URL stops at whitespace, CJK text
 * or `<>"`, and trailing punctuation is dropped.
 */
fun findUrlEnd(start: Int, text: String): Int? {
    // Called at every letter position by parseInline, so a quick exit when the position is out of
    // range or not a letter keeps ordinary text cheap.
    if (start >= text.length) return null
    val firstChar = text[start]
    val isProtocolStart =
        (firstChar in 'a'..'z') || (firstChar in 'A'..'Z')
    // The scheme takes in every letter from start, so when start lands mid-word, the word's
    // letters before "://" become part of the scheme.
    if (!isProtocolStart) return null

    // Find the protocol portion up to :// by scanning for scheme chars
    var pos = start + 1
    while (pos < text.length) {
        val ch = text[pos]
        if (ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' || ch == '+' || ch == '-' || ch == '.')
            pos++
        else break
    }
    // Need `://`
    if (pos + 2 >= text.length || text[pos] != ':' || text[pos + 1] != '/' || text[pos + 2] != '/')
        return null
    if (pos + 3 >= text.length || text[pos + 3].isWhitespace()) return null

    // Find URL end — stop at whitespace, CJK chars or <>", then drop trailing punctuation
    var end = start
    // The scan restarts at start so the returned range includes the scheme.
    while (end < text.length) {
        val ch = text[end]
        when {
            ch.isWhitespace() -> break
            ch in '一'..'鿿' -> break
            ch in "<>\"" -> break
            else -> end++
        }
    }
    while (end > start && ".,;:!?。，；：！？、）)」】".contains(text[end - 1])) end--
    return end
}

/**
 * Single-pass inline parser. It reads AppTheme colours and a dimension resource, so it can only
 * run during composition. Markers with no closing partner are output as their first character, and
 * the scan moves on by one.
 */
@Composable
fun parseInline(text: String, builtInFontWeight: FontWeight = FontWeight.Bold): AnnotatedString {
    val linkColor = AppTheme.colors.primary
    val codeFontSize = dimensionResource(R.dimen.md_inline_code_font_size).value.sp

    return buildAnnotatedString {
        var cursor = 0
        while (cursor < text.length) {
            when {
                // "***" is tested before "**" and "*" so that a triple marker is not read as bold
                // followed by a stray star.
                text.regionMatches(cursor, "***", 0, 3) -> {
                    val end = text.indexOf("***", cursor + 3)
                    // indexOf returns -1 when there is no closer, and any match lies after cursor,
                    // so end > 0 means a closer was found.
                    if (end > 0) {
                        withStyle(SpanStyle(fontWeight = builtInFontWeight)) {
                            append(text.substring(cursor + 3, end))
                        }
                        cursor = end + 3
                    } else {
                        // Only one '*' is output, so the rest of the run is tried again as "**"
                        // and then "*". "***a" without a closer comes out unchanged.
                        append("*")
                        cursor++
                    }
                }

                text.regionMatches(cursor, "**", 0, 2) -> {
                    val end = text.indexOf("**", cursor + 2)
                    if (end > 0) {
                        withStyle(SpanStyle(fontWeight = builtInFontWeight)) {
                            append(text.substring(cursor + 2, end))
                        }
                        cursor = end + 2
                    } else {
                        append("*")
                        cursor++
                    }
                }

                // A single star opens only when followed by a non-space, so "a * b" keeps its
                // star.
                text[cursor] == '*' && cursor + 1 < text.length && text[cursor + 1] != ' ' -> {
                    val end = text.indexOf('*', cursor + 1)
                    // The closing star must not follow a space. The markers are dropped and the
                    // content is appended with no added style.
                    if (end > 0 && text[end - 1] != ' ') {
                        append(text.substring(cursor + 1, end))
                        cursor = end + 1
                    } else {
                        append("*")
                        cursor++
                    }
                }

                // Inline code is never parsed further, so markers inside backticks stay literal.
                text[cursor] == '`' -> {
                    val end = text.indexOf('`', cursor + 1)
                    if (end > 0) {
                        val code = text.substring(cursor + 1, end)
                        val isUrl = findUrlEnd(0, code) == code.length
                        // The annotation is pushed before the styled span and popped after it, so
                        // it covers exactly the code text that renderText looks up.
                        if (isUrl) pushStringAnnotation(tag = "URL", annotation = code)
                        withStyle(SpanStyle(
                                color = if (isUrl) linkColor else Color.Unspecified,
                                fontSize = codeFontSize,
                                fontFamily = FontFamily.Monospace,
                                background = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
                                textDecoration = if (isUrl) TextDecoration.Underline else TextDecoration.None
                            )) {
                            append(code)
                        }
                        if (isUrl) pop()
                        cursor = end + 1
                    } else {
                        append("`")
                        cursor++
                    }
                }

                text[cursor] == '[' -> {
                    val labelEnd = text.indexOf(']', cursor + 1)
                    if (labelEnd > 0 &&
                        labelEnd + 1 < text.length &&
                        text[labelEnd + 1] == '('
                    ) {
                        // The URL runs to the first ')' after the '('. The label is appended as
                        // plain text, without inline parsing.
                        val urlEnd = text.indexOf(')', labelEnd + 2)
                        if (urlEnd > 0) {
                            val label = text.substring(cursor + 1, labelEnd)
                            val url = text.substring(labelEnd + 2, urlEnd)
                            pushStringAnnotation(tag = "URL", annotation = url)
                            withStyle(SpanStyle(
                                    color = linkColor,
                                    textDecoration = TextDecoration.Underline
                                )) {
                                append(label)
                            }
                            pop()
                            cursor = urlEnd + 1
                        } else {
                            append("[")
                            cursor++
                        }
                    } else {
                        append("[")
                        cursor++
                    }
                }

                // Strikethrough markers are removed, but the content gets no decoration.
                text.regionMatches(cursor, "~~", 0, 2) -> {
                    val end = text.indexOf("~~", cursor + 2)
                    if (end > 0) {
                        append(text.substring(cursor + 2, end))
                        cursor = end + 2
                    } else {
                        append("~")
                        cursor++
                    }
                }

                else -> {
                    // Bare URLs are detected only at characters that no marker branch above
                    // claimed.
                    val urlEnd = findUrlEnd(cursor, text)
                    if (urlEnd != null) {
                        val url = text.substring(cursor, urlEnd)
                        pushStringAnnotation(tag = "URL", annotation = url)
                        withStyle(SpanStyle(
                                color = linkColor,
                                textDecoration = TextDecoration.Underline
                            )) {
                            append(url)
                        }
                        pop()
                        cursor = urlEnd
                    } else {
                        // Plain characters are appended one at a time, and findUrlEnd is retried
                        // at each following position.
                        append(text[cursor])
                        cursor++
                    }
                }
            }
        }
    }
}
