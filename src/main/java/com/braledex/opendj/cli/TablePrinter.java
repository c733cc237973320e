package com.braledex.opendj.cli;

import java.util.List;

/**
 * Prints the table collected by a {@link TableBuilder}.
 */
public abstract class TablePrinter {

    /**
     * Prints a table.
     *
     * @param headings the heading row
     * @param rows the rows, each a list of cells
     */
    protected abstract void print(List<String> headings, List<List<String>> rows);
}
