package com.braledex.opendj.cli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braledex.util.Reject;

/**
 * Prints a table as text lines of at most 80 characters: each line starts with the indent and
 * the columns are separated by one space.
 * <p>
 * A column with no width is as wide as its widest cell, a positive width fixes it, and the
 * columns of width 0 share equally what is left of the line. A cell wider than its column wraps
 * onto further lines of its row.
 */
public final class TextTablePrinter extends TablePrinter {

    private static final int LINE_WIDTH = 80;

    private final PrintStream stream;
    private final Map<Integer, Integer> columnWidths = new HashMap<>();
    private boolean displayHeadings = true;
    private int indentWidth;
    private int headingSeparatorStartColumn;

    /**
     * Creates a printer.
     *
     * @param stream the stream to print to
     */
    public TextTablePrinter(final PrintStream stream) {
        this.stream = Reject.checkNotNull(stream, "Table printer stream cannot be null");
    }

    /**
     * Sets whether the heading row and the line of dashes under it are printed.
     *
     * @param displayHeadings whether the headings are printed
     * @return this printer
     */
    public TextTablePrinter displayHeadings(final boolean displayHeadings) {
        this.displayHeadings = displayHeadings;
        return this;
    }

    /**
     * Sets the number of spaces each line starts with.
     *
     * @param indentWidth the indent
     * @return this printer
     */
    public TextTablePrinter indentWidth(final int indentWidth) {
        this.indentWidth = indentWidth;
        return this;
    }

    /**
     * Sets the width of a column: null for the width of its widest cell, 0 for a share of the
     * space left on the line.
     *
     * @param column the index of the column
     * @param width the width of the column
     * @return this printer
     */
    public TextTablePrinter columnWidth(final int column, final Integer width) {
        columnWidths.put(column, width);
        return this;
    }

    /**
     * Sets the first column that the line of dashes under the headings starts under.
     *
     * @param column the index of the column
     * @return this printer
     */
    public TextTablePrinter headingSeparatorStartColumn(final int column) {
        this.headingSeparatorStartColumn = column;
        return this;
    }

    @Override
    protected void print(final List<String> headings, final List<List<String>> rows) {
        final List<List<String>> lines = new ArrayList<>(rows);
        if (displayHeadings) {
            lines.add(0, headings);
        }
        final int[] widths = getWidths(lines);
        if (displayHeadings) {
            printRow(headings, widths);
            final List<String> dashes = new ArrayList<>();
            for (int column = 0; column < widths.length; column++) {
                dashes.add((column < headingSeparatorStartColumn ? " " : "-").repeat(widths[column]));
            }
            printRow(dashes, widths);
        }
        for (final List<String> row : rows) {
            printRow(row, widths);
        }
    }

    private int[] getWidths(final List<List<String>> lines) {
        final int[] widths = new int[lines.stream().mapToInt(List::size).max().orElse(0)];
        final List<Integer> expandableColumns = new ArrayList<>();
        int remaining = LINE_WIDTH - indentWidth - Math.max(widths.length - 1, 0);
        for (int column = 0; column < widths.length; column++) {
            final Integer width = columnWidths.get(column);
            if (width == null) {
                for (final List<String> line : lines) {
                    widths[column] = Math.max(widths[column], getCell(line, column).length());
                }
            } else if (width > 0) {
                widths[column] = width;
            } else {
                expandableColumns.add(column);
            }
            remaining -= widths[column];
        }
        for (final int column : expandableColumns) {
            widths[column] = Math.max(remaining / expandableColumns.size(), 1);
        }
        return widths;
    }

    private void printRow(final List<String> cells, final int[] widths) {
        final List<List<String>> wrappedCells = new ArrayList<>();
        int height = 1;
        for (int column = 0; column < widths.length; column++) {
            wrappedCells.add(wrap(getCell(cells, column), widths[column]));
            height = Math.max(height, wrappedCells.get(column).size());
        }
        for (int i = 0; i < height; i++) {
            final StringBuilder line = new StringBuilder(" ".repeat(indentWidth));
            for (int column = 0; column < widths.length; column++) {
                final List<String> parts = wrappedCells.get(column);
                final String part = i < parts.size() ? parts.get(i) : "";
                line.append(column > 0 ? " " : "").append(part).append(" ".repeat(widths[column] - part.length()));
            }
            stream.println(line.toString().stripTrailing());
        }
    }

    private static String getCell(final List<String> cells, final int column) {
        return column < cells.size() ? cells.get(column) : "";
    }

    /**
     * Splits the text into lines no wider than the width, at spaces; a longer word is cut.
     */
    private static List<String> wrap(final String text, final int width) {
        final List<String> lines = new ArrayList<>();
        String rest = text;
        while (rest.length() > width) {
            int cut = rest.lastIndexOf(' ', width);
            if (cut <= 0) {
                cut = width;
            }
            lines.add(rest.substring(0, cut));
            rest = rest.substring(cut).stripLeading();
        }
        lines.add(rest);
        return lines;
    }
}
