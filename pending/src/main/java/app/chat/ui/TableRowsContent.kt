/*
 * Renders a table of header and row strings as Compose rows in one of two layouts: columns that
 * share the width equally, or columns sized to their measured text. Each cell's string goes
 * through parseInline and then renderText along with the cellContent callback. Header cells use a
 * FontWeight(450) parse and firstColumnStyle, while body cells use textStyle. Vertical Spacers and
 * horizontal Dividers, both columnSpacing thick, draw the grid lines. The header row gets rounded
 * top corners and the background colour.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import app.chat.theme.AppTheme

/**
 * Float sizes are read as dp counts. cellPadding is only used as the corner radius of the header
 * row's top corners, and textPadding pads every side of each cell.
 */
@Composable
fun TableRowsContent(
    equalWeights: Boolean,
    totalWidth: Float,
    columnCount: Int,
    maxWidth: Float,
    tableData: TableBlock,
    columnSpacing: Float,
    horizontalPadding: PaddingValues,
    cellPadding: Float,
    backgroundColor: Color,
    dividerColor: Color,
    firstColumnStyle: TextStyle,
    textPadding: Float,
    cellContent: (String) -> Unit,
    textStyle: TextStyle,
) {
    val headers = tableData.headers
    val rows = tableData.rows

    // In this branch every cell takes weight(1f), so the cells of a row split its width evenly
    // whatever their content, and no text is measured.
    if (equalWeights) {
        Column {
            // IntrinsicSize.Min makes the row as tall as its tallest cell, which lets the
            // fillMaxHeight divider Spacers run the full height of the row.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .clip(RoundedCornerShape(topStart = cellPadding.dp, topEnd = cellPadding.dp))
                    .background(backgroundColor)
            ) {
                // Render header
                headers.forEachIndexed { colIndex, headerText ->
                    if (colIndex > 0) Spacer(Modifier.fillMaxHeight().width(columnSpacing.dp).background(dividerColor))
                    renderText(
                        parseInline(headerText, FontWeight(450)),
                        firstColumnStyle,
                        AppTheme.colors.text,
                        Modifier.weight(1f).padding(textPadding.dp),
                        cellContent
                    )
                }
            }
            // This divider sits under the header. Body rows add a divider only before rows after
            // the first, so nothing is drawn below the last row.
            Divider(thickness = columnSpacing.dp, color = dividerColor)

            // Render body rows
            rows.forEachIndexed { rowIndex, rowData ->
                if (rowIndex > 0) Divider(thickness = columnSpacing.dp, color = dividerColor)
                Row(Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)) {
                    // Each row lays out only its own cells, so a row with fewer cells spreads them
                    // across the full width.
                    rowData.forEachIndexed { colIndex, cellText ->
                        if (colIndex > 0) Spacer(Modifier.fillMaxHeight().width(columnSpacing.dp).background(dividerColor))
                        renderText(
                            parseInline(cellText),
                            textStyle,
                            AppTheme.colors.text,
                            Modifier.weight(1f).padding(textPadding.dp), cellContent
                        )
                    }
                }
            }
        }
    } else {
        val textMeasurer = rememberTextMeasurer()
        val density = LocalDensity.current
        // Text padding is applied on both sides, so it is doubled and converted to px to match the
        // px widths that textMeasurer returns.
        val horizontalTextPadding = 2 * with(density) { textPadding.dp.toPx() }
        // The lower bound is an even share of totalWidth, capped so it never exceeds maxWidth. For
        // example, totalWidth 300 and 3 columns give 100dp, but a maxWidth of 80 lowers it to
        // 80dp.
        val minColumnWidth = (totalWidth / columnCount).dp.coerceAtMost(maxWidth.dp)
        // Each column fits its widest text, clamped between an even share of the total width and maxWidth
        val colWidths = remember(tableData, columnCount, totalWidth, maxWidth, firstColumnStyle, textStyle, density, textPadding) {
            (0 until columnCount).map { columnIndex ->
                val headerWidth = textMeasurer.measure(headers.getOrElse(columnIndex) { "" }, firstColumnStyle).size.width
                // Rows shorter than columnCount measure a missing cell as empty text. With no
                // rows, the maximum is null and counts as 0. Widths are re-measured when the
                // table data, width limits, column count, padding, density or text styles change.
                val maxCellWidth = rows.maxOfOrNull { row ->
                    textMeasurer.measure(row.getOrElse(columnIndex) { "" }, textStyle).size.width
                }
                // For example, a header of 120px and a widest cell of 200px, with textPadding 8dp
                // at density 2 (32px), give 232px, which is 116dp. That value stays 116dp when
                // clamped between 100dp and 150dp.
                with(density) { (maxOf(headerWidth, maxCellWidth ?: 0) + horizontalTextPadding).toDp() }
                    .coerceIn(minColumnWidth, maxWidth.dp)
            }
        }
        // Dp values are summed as plain floats so that the column spacing, also a float, can be
        // added.
        val totalTableWidth = colWidths.fold(0f) { sum, width -> sum + width.value }
        // There are columnCount - 1 gaps between columns. For widths 116, 100 and 150 with a
        // spacing of 1, the content is 368dp wide.
        val contentWidth = columnSpacing * (columnCount - 1) + totalTableWidth
        // The horizontal padding applies only in this branch, around the fixed-width column.
        Row(Modifier.padding(horizontalPadding)) {
            Column(Modifier.width(contentWidth.dp)) {
                // Header row
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .clip(RoundedCornerShape(topStart = cellPadding.dp, topEnd = cellPadding.dp))
                        .background(backgroundColor)
                ) {
                    // Headers must not outnumber columnCount, because colWidths holds exactly
                    // columnCount entries and is indexed directly here.
                    headers.forEachIndexed { colIndex, header ->
                        if (colIndex > 0) Spacer(Modifier.fillMaxHeight().width(columnSpacing.dp).background(dividerColor))
                        renderText(
                            parseInline(header, FontWeight(450)),
                            firstColumnStyle,
                            AppTheme.colors.text,
                            Modifier.width(colWidths[colIndex]).padding(textPadding.dp),
                            cellContent
                        )
                    }
                }
                Divider(thickness = columnSpacing.dp, color = dividerColor)

                // Data rows
                rows.forEachIndexed { rowIndex, row ->
                    if (rowIndex > 0) Divider(thickness = columnSpacing.dp, color = dividerColor)
                    // fillMaxWidth here fills contentWidth rather than the screen, so the row
                    // dividers line up with the header.
                    Row(Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)) {

                        // A cell whose index is past the measured columns reuses the last column's
                        // width.
                        row.forEachIndexed { colIndex, cell ->
                            if (colIndex > 0) Spacer(Modifier.fillMaxHeight().width(columnSpacing.dp).background(dividerColor))
                            renderText(
                                parseInline(cell),
                                textStyle,
                                AppTheme.colors.text,
                                Modifier.width(colWidths.getOrElse(colIndex) { colWidths.last() }).padding(textPadding.dp),
                                cellContent
                            )
                        }
                    }
                }
            }
        }
    }
}
