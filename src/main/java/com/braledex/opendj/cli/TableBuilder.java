package com.braledex.opendj.cli;

import java.util.ArrayList;
import java.util.List;

import org.braledex.i18n.LocalizableMessage;

/**
 * Collects the headings and rows of a table, then hands them to a {@link TablePrinter}.
 */
public final class TableBuilder {

    private final List<String> headings = new ArrayList<>();
    private final List<List<String>> rows = new ArrayList<>();

    /**
     * Appends headings to the heading row.
     *
     * @param headings the headings to append
     * @return this builder
     */
    public TableBuilder appendHeadings(final LocalizableMessage... headings) {
        for (final LocalizableMessage heading : headings) {
            this.headings.add(heading.toString());
        }
        return this;
    }

    /**
     * Starts a new row; the cells appended next go into it.
     *
     * @return this builder
     */
    public TableBuilder startRow() {
        rows.add(new ArrayList<>());
        return this;
    }

    /**
     * Appends a cell to the current row.
     *
     * @param cell the cell to append
     * @return this builder
     */
    public TableBuilder appendCell(final LocalizableMessage cell) {
        rows.get(rows.size() - 1).add(cell.toString());
        return this;
    }

    /**
     * Prints the table.
     *
     * @param printer the printer to use
     */
    public void print(final TablePrinter printer) {
        printer.print(headings, rows);
    }
}
