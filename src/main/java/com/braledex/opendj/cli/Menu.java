package com.braledex.opendj.cli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.braledex.i18n.LocalizableMessage;
import org.braledex.i18n.LocalizableMessageDescriptor;
import org.braledex.util.Reject;
import org.braledex.util.annotations.VisibleForTesting;

/**
 * This class makes is easy for tools to display menu information and handle a
 * user's menu selection.
 * <p>
 * For example:
 *
 * <pre>
 * new Menu&lt;Void&gt;(tool)
 *      .title(LocalizableMessage.raw("*** Main Menu ***"))
 *      .addOption(LocalizableMessage.raw("Create new file"), MenuResult.success())
 *      .addOption(LocalizableMessage.raw("Delete file"), MenuResult.success())
 *      .formatWith(Menu.sideBySideOptions())
 *      .run();
 * </pre>
 *
 * @param <T> the result returned when menu is selected, if the operation is
 *            successful
 */
public final class Menu<T> {

    /**
     * Helper class used to create {@link Option}s.
     *
     * @param label the option numeric identifier and label
     * @param value the value returned should this option be selected
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> option(LocalizableMessage label, V value) {
        // No identifier is given, so this option is numbered by position among visible numeric
        // options.
        return createOption(null, label, value);
    }

    /**
     * Helper class used to create {@link Option}s.
     *
     * @param label the option numeric identifier and label
     * @param result the result to return should this option be selected
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> option(LocalizableMessage label, MenuResult<V> result) {
        return createOption(null, label, result);
    }

    /**
     * Helper class used to create {@link Option}s.
     *
     * @param label the option numeric identifier and label
     * @param callback the callback to invoke should this option be selected
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> option(LocalizableMessage label, MenuCallback<V> callback) {
        return createOption(null, label, callback);
    }

    /**
     * Helper class used to create {@link Option}s.
     * <p>
     * Note: although the {@code optionId} can correspond to a number (e.g.
     * '42'), using an alphabetical value (e.g. 'a', 'b', etc) is recommended
     * since it won't mess the order in {@link Menu#run()} which basically
     * displays numeric options first and alphabetical options last.<br>
     * For example the {@link Menu#backOption()} displays itself by
     * default with {@literal [b]}. Therefore if someone uses {@literal [b]} for
     * another purpose, chances are that you will find the 'back' option
     * listed</em> after <em>option {@literal [b]}.
     *
     * @param optionId the option identifier
     * @param label the option label
     * @param value the value returned should this option be selected
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> option(LocalizableMessage optionId, LocalizableMessage label, V value) {
        return createOption(Option.validateOptionId(optionId), label, value);
    }

    /**
     * Helper class used to create {@link Option}s.
     * <p>
     * Note: although the {@code optionId} can correspond to a number (e.g.
     * '42'), using an alphabetical value (e.g. 'a', 'b', etc) is recommended
     * since it won't mess the order in {@link Menu#run()} which basically
     * displays numeric options first and alphabetical options last.<br>
     * For example the {@link Menu#backOption()} displays itself by
     * default with {@literal [b]}. Therefore if someone uses {@literal [b]} for
     * another purpose, chances are that you will find the 'back' option
     * listed</em> after <em>option {@literal [b]}.
     *
     * @param optionId the option identifier
     * @param label the option label
     * @param result the result to return should this option be selected
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> option(LocalizableMessage optionId, LocalizableMessage label, MenuResult<V> result) {
        return createOption(Option.validateOptionId(optionId), label, result);
    }

    /**
     * Helper class used to create {@link Option}s.
     * <p>
     * Note: although the {@code optionId} can correspond to a number (e.g.
     * '42'), using an alphabetical value (e.g. 'a', 'b', etc) is recommended
     * since it won't mess the order in {@link Menu#run()} which basically
     * displays numeric options first and alphabetical options last.<br>
     * For example the {@link Menu#backOption()} displays itself by
     * default with {@literal [b]}. Therefore if someone uses {@literal [b]} for
     * another purpose, chances are that you will find the 'back' option
     * listed</em> after <em>option {@literal [b]}.
     *
     * @param optionId the option identifier
     * @param label the option label
     * @param callback the callback to invoke should this option be selected
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> option(LocalizableMessage optionId,
            LocalizableMessage label,
            MenuCallback<V> callback) {
        return createOption(Option.validateOptionId(optionId), label, callback);
    }

    /**
     * Convenience method used to create a {@code back} option.
     * <p>
     * It copies the text resource of
     * {@link CliMessages#INFO_MENU_OPTION_BACK}.
     * <p>
     * The resulting option is a <em>cancel option</em> (see
     * {@link MenuResult#cancel()}).
     *
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> backOption() {
        // Selecting this option yields a cancel result, which run() returns without looping.
        return option(CliMessages.INFO_MENU_OPTION_BACK_KEY.get(), CliMessages.INFO_MENU_OPTION_BACK.get(),
                MenuResult.cancel());
    }

    /**
     * Convenience method used to create a {@code cancel} option.
     * <p>
     * It copies the text resource of
     * {@link CliMessages#INFO_MENU_OPTION_CANCEL}.
     * <p>
     * The resulting option is a <em>cancel option</em> (see
     * {@link MenuResult#cancel()}).
     *
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> cancelOption() {
        return option(CliMessages.INFO_MENU_OPTION_CANCEL_KEY.get(), CliMessages.INFO_MENU_OPTION_CANCEL.get(),
                MenuResult.cancel());
    }

    /**
     * Convenience method used to create a {@code help} option.
     * <p>
     * It copies the text resource of
     * {@link CliMessages#INFO_MENU_OPTION_HELP}.
     * <p>
     * The resulting option is an <em>again option</em> (see
     * {@link MenuResult#again()}).
     *
     * @param helpCallback The callback to display when the option be selected
     * @param <V> The type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> helpOption(final HelpCallback helpCallback) {
        // Rejected eagerly so a missing help callback fails when the menu is built rather than
        // when help is chosen.
        Reject.ifNull(helpCallback, "Help callback cannot be null");

        return option(CliMessages.INFO_MENU_OPTION_HELP_KEY.get(), CliMessages.INFO_MENU_OPTION_HELP.get(),
                tool -> {
                    tool.println();
                    helpCallback.display(tool);
                    // Returning again makes run() print the menu again after the help text,
                    // instead of leaving the menu.
                    return MenuResult.again();
                });
    }

    /**
     * Convenience method used to create a {@code quit} option.
     * <p>
     * It copies the text resource of
     * {@link CliMessages#INFO_MENU_OPTION_QUIT}.
     * <p>
     * The resulting option is a <em>quit option</em> (see
     * {@link MenuResult#quit()}).
     *
     * @param <V> the type of the value to be returned
     * @return an option
     */
    public static <V> Option<V> quitOption() {
        // Selecting this option yields a quit result, which run() returns without looping.
        return option(CliMessages.INFO_MENU_OPTION_QUIT_KEY.get(), CliMessages.INFO_MENU_OPTION_QUIT.get(),
                MenuResult.quit());
    }

    // options should have a return value
    private static <V> Option<V> createOption(Character identifier, LocalizableMessage label, V value) {
        // A plain value is wrapped into a success result that is returned on every selection. A
        // null value is rejected here.
        return createOption(identifier, label,
                new ResultCallback<>(MenuResult.success(Reject.checkNotNull(value, "Option value cannot be null"))));
    }

    private static <V> Option<V> createOption(Character identifier, LocalizableMessage label, MenuResult<V> result) {
        // A fixed result is returned as-is each time the option is chosen, so the same instance is
        // shared across selections.
        return createOption(identifier, label,
                new ResultCallback<>(Reject.checkNotNull(result, "Option menu result cannot be null")));
    }

    private static <V> Option<V> createOption(Character identifier, LocalizableMessage label, MenuCallback<V> callback) {
        // A null identifier marks the option as numeric. It is then numbered by position among
        // visible numeric options each time the menu is printed.
        return new Option<V>(identifier).label(label).callback(callback);
    }

    /**
     * Value object which represents a choice which can be made from a menu.
     * <p>
     * It consists of an identifier which will be unique within a menu. It
     * exposes two fields:
     * <ul>
     * <li>one required which is the label of the option,</li>
     * <li>an optional one which gathers all the additional information tied to
     * this option, which will be shown when the associated menu uses
     * {@link Menu#additionalFieldOptions(Column...)}</li>
     * </ul>
     * Finally, it specifies the callback to be executed should it be selected.
     *
     * @see MenuResult
     * @param <U> the return type of the selection callback
     */
    public static final class Option<U> {
        private final Character identifier;

        private static Character validateOptionId(LocalizableMessage optionId) {
            final String optionIdStr = Reject.checkNotNull(optionId, "Option identifier cannot be null").toString();
            // Only the first character of the identifier's text is kept, so a message reading
            // "back" yields 'b'. Null or blank text is rejected before charAt is reached.
            return Reject.checkNotBlank(optionIdStr, "Option identifier cannot be blank").charAt(0);
        }

        /**
         * An option created without a label displays an empty message.
         */
        private Supplier<LocalizableMessage> labelSupplier = () -> LocalizableMessage.EMPTY;
        private MenuCallback<U> callback;
        /**
         * Options are visible unless a supplier is set.
         */
        private Supplier<Boolean> visible = () -> true;
        private final List<LocalizableMessage> extraFields = new ArrayList<>();

        private Option(Character identifier) {
            this.identifier = identifier;
        }

        /**
         * Sets the option label the user will see.
         *
         * @param label The option label the user will see
         * @return this option
         */
        public Option<U> label(final LocalizableMessage label) {
            Reject.ifNull(label, "Option label cannot be null");
            labelSupplier = () -> label;
            return this;
        }

        /**
         * Sets the supplier of the option label the user will see, queried each time the
         * label is displayed.
         *
         * @param labelSupplier The supplier of the label to be displayed
         * @return this option
         */
        public Option<U> label(final Supplier<LocalizableMessage> labelSupplier) {
            this.labelSupplier = Reject.checkNotNull(labelSupplier, "Option label supplier cannot be null");
            return this;
        }


        /**
         * Sets the callback to be executed if the option is selected by the user.
         *
         * @param callback The callback to be executed if the option is selected by the user
         * @return this option
         */
        public Option<U> callback(final MenuCallback<U> callback) {
            this.callback = Reject.checkNotNull(callback, "Option callback cannot be null");
            return this;
        }

        /**
         * Controls whether the option is visible or not.
         * <p>
         * When the option isn't visible, it will be hidden from the user, meaning
         * they cannot select it.
         *
         * @param visible The visibility supplier to use
         * @return this option
         */
        public Option<U> visible(final Supplier<Boolean> visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Sets the additional information the user will see if the menu is formatted with
         * {@link Menu#additionalFieldOptions(Column...)}.
         *
         * @param extraFields The additional information to use
         * @return this option
         */
        public Option<U> additionalFields(final LocalizableMessage... extraFields) {
            Reject.ifNull(extraFields, "Option additional fields cannot be null");
            this.extraFields.clear();
            // Any previous fields are replaced. Null entries become empty messages, so each field
            // still occupies its cell and later columns stay aligned.
            this.extraFields.addAll(Arrays.stream(extraFields)
                    .map(msg -> msg != null ? msg : LocalizableMessage.EMPTY)
                    .collect(Collectors.toList()));
            return this;
        }

        private List<LocalizableMessage> getExtraFields() {
            return extraFields;
        }

        private LocalizableMessage getLabel() {
            return labelSupplier.get();
        }

        /**
         * Tells whether the option is visible or not.
         * <p>
         * When the option isn't visible, it will be hidden from the user, meaning
         * they cannot select it.
         *
         * @return whether the option is visible or not
         */
        public boolean isVisible() {
            return visible.get();
        }

        /**
         * Returns the callback of this option. It will be invoked if the option is
         * selected.
         *
         * @return the callback of this option
         */
        public MenuCallback<U> getCallback() {
            return callback;
        }

        private boolean isNumeric() {
            return identifier == null;
        }

        /**
         * Callers filter out numeric options first. Numeric options have no identifier to return,
         * hence the exception.
         */
        private char getAlphabeticalIdentifier() {
            if (isNumeric()) {
                throw new IllegalStateException(
                        "getAlphabeticalIdentifier() cannot be called on numeric option '" + this + "'");
            }
            return identifier;
        }

        @Override
        public String toString() {
            // The supplier is queried on each call, so the text can change between displays.
            return labelSupplier.get().toString();
        }
    }

    /**
     * Width type for {@link Column}.
     * <p>
     * {@link #DEFAULT_WIDTH} is using the default width (so basically, the
     * column width is dependent of the values). {@link #EXPANDABLE} column have
     * a width of zero so they can use all available space.
     */
    public enum ColumnWidth {
        /**
         * The default width for a column is dependent of the values it contains.
         */
        DEFAULT_WIDTH(null),

        /**
         * The width of the column is dependent of the console size (space on the screen)
         * i.e. it is expandable.
         */
        EXPANDABLE(0);

        /**
         * Null leaves the printer's own width for the column, and 0 lets the column take the
         * remaining space.
         */
        private final Integer textTablePrinterAssociatedValue;

        ColumnWidth(final Integer intValue) {
            this.textTablePrinterAssociatedValue = intValue;
        }

        Integer getIntValueForPrinter() {
            return textTablePrinterAssociatedValue;
        }
    }

    /**
     * Helper method used to create columns required when using
     * {@link #additionalFieldOptions(Column...)}.
     *
     * @param header the column header
     * @param width the column width type
     * @return a column
     */
    public static Column column(final LocalizableMessage header, final ColumnWidth width) {
        return new Column(header, width);
    }

    /**
     * Column definition. It consists of a <em>header</em> and a <em>width</em> for the
     * columns. Note that only the columns of the <em>headers</em> which have a
     * width which isn't {@link ColumnWidth#DEFAULT_WIDTH} will expand.
     */
    public static final class Column {
        private final LocalizableMessage header;
        private final ColumnWidth width;

        private Column(final LocalizableMessage header, final ColumnWidth width) {
            this.header = Reject.checkNotNull(header, "Column header cannot be null");
            this.width = Reject.checkNotNull(width, "Column width cannot be null");
        }

        private LocalizableMessage getHeader() {
            return header;
        }

        private ColumnWidth getWidth() {
            return width;
        }
    }

    /**
     * The default format will display options like:
     *
     * <pre>
     * [option number] (option label)
     * </pre>
     *
     * @return the format using <em>default configuration</em>.
     */
    public static MenuFormat defaultFormat() {
        return new MenuFormat();
    }

    /**
     * Side by side is using a table where one of the two first columns is for the numeric
     * option number and the second column is for the option label. It means that each row
     * consists of two columns i.e. two options.
     *
     * @return the format using <em>side by side configuration</em>.
     */
    public static MenuFormat sideBySideOptions() {
        return sideBySideIfAtLeast(1);
    }

    /**
     * Side by side is using a table where one of the two first column is for the numeric
     * option number and the second column is for the option label. It means that each row
     * consists of two columns i.e. two options.
     * <p>
     * Side by side configuration is only done for menus which have a minimum of eight
     * visible numeric options. If not, the {@link #defaultFormat()} is used.
     *
     * @return the format using <em>side by side configuration</em>.
     */
    public static MenuFormat sideBySideIfAtLeastEightOptions() {
        return sideBySideIfAtLeast(8);
    }

    @VisibleForTesting
    static MenuFormat sideBySideIfAtLeast(final int sideBySideIfAtLeast) {
        return new SideBySideOptionMenuFormat(sideBySideIfAtLeast);
    }

    /**
     * Provide option formatting with additional columns after the numeric option value and
     * the option label for every option.
     * <p>
     * It is possible to have the widths of any columns expand when their width is
     * {@link ColumnWidth#EXPANDABLE}.
     *
     * @param fieldColumns the columns that will be printed, after the numeric option
     *            column and the option label. Note that null additional fields (see
     *            {@link Option#additionalFields(LocalizableMessage...)}) are displayed as
     *            {@link LocalizableMessage#EMPTY}.
     * @return the format using <em>additional fields configuration</em>.
     */
    public static MenuFormat additionalFieldOptions(final Column... fieldColumns) {
        return new AdditionalFieldsOptionMenuFormat(fieldColumns);
    }

    /**
     * Provides formatting functionality for menu. This class will print options using the
     * {@link #defaultFormat()}.
     */
    public static class MenuFormat {
        private MenuFormat() {
        }

        /**
         * This default printing uses a {@link TableBuilder} to print the options column
         * by column. The printing consists of: appending the column headings, then
         * appending the options and finally printing it to the right
         * {@link PrintStream}.
         *
         * @param stream The stream where to print the options
         * @param options The options to print
         */
        final void printOptions(final PrintStream stream, final List<Option<?>> options) {
            final TableBuilder builder = new TableBuilder();
            appendColumnHeadings(builder);
            appendOptions(builder, options);

            builder.print(getNumericOptionPrinter(stream));
        }

        /**
         * Appends the column headings when present.
         *
         * @param builder The builder to which to append headings
         */
        void appendColumnHeadings(final TableBuilder builder) {
            // headers are only implemented with AdditionalFieldsOptionMenuFormat
        }

        /**
         * Defines how to append all the options one by one.
         *
         * @param builder The builder to which to append the options
         * @param options The options to append
         */
        void appendOptions(final TableBuilder builder, final List<Option<?>> options) {
            // Numbers restart at 1 and follow list order. This matches the keys built by
            // getVisibleNumericOptions, since the list passed in is those options in the same
            // order.
            for (int i = 0, optionIndex = 1; i < options.size(); optionIndex++, i++) {
                builder.startRow();
                appendOption(builder, optionIndex, options.get(i));
            }
        }

        /**
         * Defines what one option consists of. By default it is the
         * numeric option number, then the label.
         *
         * @param builder The builder to which to append the option cells
         * @param optionNb The numeric option number (index)
         * @param option The {@link Option} to insert in cells
         */
        void appendOption(final TableBuilder builder, final int optionNb, final Option<?> option) {
            builder.appendCell(CliMessages.INFO_MENU_NUMERIC_OPTION.get(optionNb))
                    .appendCell(option.getLabel());
        }

        private TablePrinter getAlphabeticalOptionPrinter(final PrintStream stream,
                final int firstColumnWidth) {
            // The same indent as the numeric table keeps letter identifiers aligned with the
            // numbers above. The label column is made expandable.
            return new TextTablePrinter(stream)
                    .displayHeadings(false)
                    .indentWidth(4)
                    .columnWidth(ALPHABETICAL_NUMBER_FIELD_COLUMN_INDEX, firstColumnWidth)
                    .columnWidth(LABEL_FIELD_COLUMN_INDEX, ColumnWidth.EXPANDABLE.getIntValueForPrinter());
        }

        private TablePrinter getNumericOptionPrinter(final PrintStream stream) {
            // Heading settings are applied before column widths, and sub-classes override each
            // step separately.
            final TextTablePrinter printer = new TextTablePrinter(stream).indentWidth(4);
            configurePrinterHeader(printer);
            configurePrinter(printer);
            return printer;
        }

        /**
         * Allows sub-classes to configure the printer heading. This is used by
         * {@link AdditionalFieldsOptionMenuFormat}.
         * <p>
         * This default implementation does not show headings.
         *
         * @param printer The printer to be configured
         */
        void configurePrinterHeader(final TextTablePrinter printer) {
            printer.displayHeadings(false);
        }

        /**
         * Allows sub-classes (like for example {@link SideBySideOptionMenuFormat}) to
         * configure the printer.
         * <p>
         * The default printer configuration will show the label with all column space
         * available (it will not split the label).
         *
         * @param printer The printer to be configured
         */
        void configurePrinter(final TextTablePrinter printer) {
            // Column 1 holds the label of the first option in each row.
            printer.columnWidth(LABEL_FIELD_COLUMN_INDEX, ColumnWidth.EXPANDABLE.getIntValueForPrinter());
        }

        /**
         * Controls whether the format should be used or not depending on the number of
         * options.
         * <p>
         * The default format is always enabled.
         *
         * @param nbOption the number of options to match
         * @return whether the format is enabled
         */
        boolean isEnabled(final int nbOption) {
            return true;
        }
    }

    private static final class SideBySideOptionMenuFormat extends MenuFormat {
        private final int numberOfOptionThreshold;

        private SideBySideOptionMenuFormat(final int numberOfOptionThreshold) {
            // The threshold must be at least 1. sideBySideOptions() uses 1, so it applies whenever
            // at least one numeric option is visible.
            Reject.ifTrue(0 >= numberOfOptionThreshold, "The number of column must be a number greater than zero");
            this.numberOfOptionThreshold = numberOfOptionThreshold;
        }

        /**
         * This formatter for this implementation will insert two options in a row.
         */
        @Override
        void appendOptions(final TableBuilder builder, final List<Option<?>> options) {

            final int nbOptions = options.size();
            // Rows needed to hold every option two per row, rounding up: 5 options give 5/2 + 5%2
            // = 3 rows, and 6 options give 3 rows.
            final int nbRows = (nbOptions / 2) + (nbOptions % 2);

            // Options are laid out column by column rather than row by row. The right-hand column
            // starts at index nbRows. With 5 options, the rows hold (1,4), (2,5) and (3), so
            // reading down each column keeps the numbering in order.
            for (int firstCol = 0, secondCol = nbRows; firstCol < nbRows; firstCol++, secondCol++) {
                builder.startRow();
                appendOption(builder, firstCol + 1, options.get(firstCol));
                // With an odd option count, the last row has no right-hand option and ends after
                // two cells.
                if (secondCol < nbOptions) {
                    appendOption(builder, secondCol + 1, options.get(secondCol));
                }
            }
        }

        /**
         * This default printer will show options side by side, meaning specific
         * configuration needs to be done to spread the widths of the columns.
         */
        @Override
        void configurePrinter(final TextTablePrinter printer) {
            super.configurePrinter(printer);
            // Both label columns are made expandable so the two halves of a row share the
            // available width.
            printer.columnWidth(SECOND_COLUMN_LABEL_INDEX_IN_SIDE_BY_SIDE,
                    ColumnWidth.EXPANDABLE.getIntValueForPrinter());
        }

        /**
         * The format is only enabled it the number of options is at least equals to
         * {@link #numberOfOptionThreshold}. Otherwise, the {@link #defaultFormat()} is
         * used.
         */
        @Override
        boolean isEnabled(final int nbOption) {
            // Compared against the count of visible numeric options only. Letter options do not
            // count toward the threshold.
            return nbOption >= numberOfOptionThreshold;
        }
    }

    private static final class AdditionalFieldsOptionMenuFormat extends MenuFormat {
        private final List<Column> columns = new ArrayList<>();

        private AdditionalFieldsOptionMenuFormat(final Column... columns) {
            Reject.ifNull(columns, "Option field columns cannot be null");
            // At least one column is required. The first column heads the label cell, which
            // follows the number cell.
            Reject.ifTrue(columns.length == 0, "Option field columns must contain option label information");

            Collections.addAll(this.columns, columns);
        }

        /**
         * This method makes sure that the column headings are added before the column
         * separator plus the headings of the formatted columns.
         */
        @Override
        void appendColumnHeadings(final TableBuilder builder) {
            final LocalizableMessage[] headers = new LocalizableMessage[columns.size()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = columns.get(i).getHeader();
            }
            // Empty heading for the numeric option column
            builder.appendHeadings(LocalizableMessage.EMPTY).appendHeadings(headers);
        }

        /**
         * This formatter for this implementation will insert all the option extraFields
         * as cells in the row.
         */
        @Override
        void appendOption(final TableBuilder builder, final int optionNb, final Option<?> option) {
            super.appendOption(builder, optionNb, option);
            // Extra fields are appended in the order given, after the number and label cells.
            option.getExtraFields().forEach(builder::appendCell);
        }

        /**
         * This method allows the {@link TextTablePrinter} to append a header separator
         * after the numeric option field column.
         */
        @Override
        void configurePrinterHeader(final TextTablePrinter printer) {
            printer.displayHeadings(true);
            // The heading separator starts after the number column, leaving that column without an
            // underline.
            printer.headingSeparatorStartColumn(NUMBER_FIELD_CELL_COUNT);
        }

        /**
         * This method spread all the columns for which the width isn't
         * {@link ColumnWidth#DEFAULT_WIDTH}. This is only possible with expanding
         * columns.
         */
        @Override
        void configurePrinter(final TextTablePrinter printer) {
            // Offset of 1 for option number column in the printer
            for (int i = 0; i < columns.size(); i++) {
                final Column column = columns.get(i);
                if (ColumnWidth.DEFAULT_WIDTH != column.getWidth()) {
                    printer.columnWidth(i + EXTRA_COLUMN_OFFSET_IN_PRINTER,
                            ColumnWidth.EXPANDABLE.getIntValueForPrinter());
                }
            }
        }
    }

    private static final class CompositeCallback<T> implements MenuCallback<T> {

        private final Collection<MenuCallback<T>> callbacks;

        CompositeCallback(final Collection<MenuCallback<T>> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public MenuResult<T> invoke(final Tool tool) throws ClientException {
            // Gathers values across all selected options so one multi-selection yields one
            // combined result.
            final List<T> values = new ArrayList<>();
            for (final MenuCallback<T> callback : callbacks) {
                final MenuResult<T> result = callback.invoke(tool);
                // The first result that is not a success, whether again, cancel or quit, is
                // returned unchanged and the remaining callbacks are skipped. Callbacks that
                // already ran are not undone.
                if (!result.isSuccess()) {
                    return result;
                }
                // Values from all successful callbacks are concatenated in invocation order into
                // one success result.
                values.addAll(result.getValues());
            }

            return MenuResult.success(values);
        }
    }

    private static final class ResultCallback<T> implements MenuCallback<T> {
        private final MenuResult<T> result;

        private ResultCallback(final MenuResult<T> result) {
            this.result = result;
        }

        @Override
        public MenuResult<T> invoke(final Tool tool) {
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(result=" + result + ")";
        }
    }

    // Offset of 1 for the cell number for all formatter
    private static final int NUMBER_FIELD_CELL_COUNT = 1;
    /**
     * Printer columns added by a format start after the single number cell.
     */
    private static final int EXTRA_COLUMN_OFFSET_IN_PRINTER = NUMBER_FIELD_CELL_COUNT;
    /**
     * Side by side, each row has the cells number, label, number, label. The second label is
     * therefore printer column 1 + 1 + 1 = 3.
     */
    private static final int SECOND_COLUMN_LABEL_INDEX_IN_SIDE_BY_SIDE = NUMBER_FIELD_CELL_COUNT + 1 + 1;
    /**
     * Indexes for the two-column table of letter options: identifier cell first, then label.
     */
    private static final int ALPHABETICAL_NUMBER_FIELD_COLUMN_INDEX = 0;
    private static final int LABEL_FIELD_COLUMN_INDEX = 1;

    private final Tool tool;
    private final List<Option<T>> options = new ArrayList<>();

    private Option<T> defaultOption;
    private Option<T> selectedOption;

    /**
     * Starts with the default format. formatWith replaces it, and run() may fall back to the
     * default again.
     */
    private MenuFormat format = defaultFormat();

    private LocalizableMessage title;
    private LocalizableMessage headerMsg;
    private LocalizableMessage promptMsg;
    private Function<Object, LocalizableMessage> promptMsgWithDefault;
    private boolean allowMultiSelect;
    private boolean allowEmptyResponse;

    /**
     * Creates a {@link Tool}-based menu.
     *
     * @param tool the tool
     */
    public Menu(final Tool tool) {
        this.tool = Reject.checkNotNull(tool, "Menu tool cannot be null");
    }

    /**
     * Sets the menu title.
     *
     * @param title the menu title
     * @return the menu
     */
    public Menu<T> title(final LocalizableMessage title) {
        this.title = Reject.checkNotNull(title, "Menu title cannot be null");
        return this;
    }

    /**
     * Sets the header message.
     *
     * @param headerMsg the header message
     * @return the menu
     */
    public Menu<T> headerMessage(final LocalizableMessage headerMsg) {
        this.headerMsg = Reject.checkNotNull(headerMsg, "Menu header message cannot be null");
        return this;
    }

    /**
     * Sets the menu prompt.
     * <p>
     * The {@code promptMsgWithDefault} function can be applied with a default
     * option's numeric identifier (e.g. {@literal [1]}) or its alphabetical
     * identifier (e.g. {@literal [b]}) i.e. anything. It allows customization
     * of the prompt message displayed to the user when a default option is set.
     *
     * @param promptMsg the prompt message to display when there isn't default
     *            option
     * @param promptMsgWithDefault function used to customize the prompt message
     *            with the default option identifier
     * @return the menu
     */
    public Menu<T> promptMessages(final LocalizableMessage promptMsg,
            final Function<Object, LocalizableMessage> promptMsgWithDefault) {
        this.promptMsg = Reject.checkNotNull(promptMsg, "Menu prompt message cannot be null");
        this.promptMsgWithDefault =
                Reject.checkNotNull(promptMsgWithDefault, "Menu prompt message with default cannot be null");
        return this;
    }

    /**
     * Adds a menu option.
     *
     * @param label the label describing the option
     * @param value the value returned should this option be selected
     * @return the menu
     */
    public Menu<T> addOption(final LocalizableMessage label, final T value) {
        return addOption(option(label, value));
    }

    /**
     * Adds a menu option.
     *
     * @param label the label describing the option
     * @param result the result to return should this option be selected
     * @return the menu
     */
    public Menu<T> addOption(final LocalizableMessage label, final MenuResult<T> result) {
        return addOption(option(label, result));
    }

    /**
     * Adds a menu option.
     *
     * @param label the label describing the option
     * @param callback the callback to invoke should this option be selected
     * @return the menu
     */
    public Menu<T> addOption(final LocalizableMessage label, final MenuCallback<T> callback) {
        return addOption(option(label, callback));
    }

    /**
     * Adds a menu option.
     * <p>
     * Note: although the {@code optionId} can correspond to a number (e.g.
     * '42'), using an alphabetical value (e.g. 'a', 'b', etc) is recommended
     * since it won't mess the order in {@link Menu#run()} which basically
     * displays numeric options first and alphabetical options last.<br>
     * For example the {@link Menu#backOption()} displays itself by
     * default with {@literal [b]}. Therefore if someone uses {@literal [b]} for
     * another purpose, chances are that you will find the 'back' option
     * listed</em> after <em>option {@literal [b]}.
     *
     * @param optionId the option identifier
     * @param label the label describing the option
     * @param value the value returned should this option be selected
     * @return the menu
     */
    public Menu<T> addOption(final LocalizableMessage optionId,
            final LocalizableMessage label,
            final T value) {
        return addOption(option(optionId, label, value));
    }

    /**
     * Adds a menu option
     * <p>
     * Note: although the {@code optionId} can correspond to a number (e.g.
     * '42'), using an alphabetical value (e.g. 'a', 'b', etc) is recommended
     * since it won't mess the order in {@link Menu#run()} which basically
     * displays numeric options first and alphabetical options last.<br>
     * For example the {@link Menu#backOption()} displays itself by
     * default with {@literal [b]}. Therefore if someone uses {@literal [b]} for
     * another purpose, chances are that you will find the 'back' option
     * listed</em> after <em>option {@literal [b]}.
     *
     * @param optionId the option identifier
     * @param label the label describing the option
     * @param result the result to return should this option be selected
     * @return the menu
     */
    public Menu<T> addOption(final LocalizableMessage optionId,
            final LocalizableMessage label,
            final MenuResult<T> result) {
        return addOption(option(optionId, label, result));
    }

    /**
     * Adds a menu option.
     * <p>
     * Note: although the {@code optionId} can correspond to a number (e.g.
     * '42'), using an alphabetical value (e.g. 'a', 'b', etc) is recommended
     * since it won't mess the order in {@link Menu#run()} which basically
     * displays numeric options first and alphabetical options later.<br>
     * For example the {@link Menu#backOption()} displays itself by
     * default with {@literal [b]}. Therefore if someone uses {@literal [b]} for
     * another purpose, chances are that you will find the 'back' option
     * listed</em> after <em>option {@literal [b]}.
     *
     * @param optionId the option identifier
     * @param label the label describing the option
     * @param callback the callback to invoke should this option be selected
     * @return the menu
     */
    public Menu<T> addOption(final LocalizableMessage optionId,
            final LocalizableMessage label,
            final MenuCallback<T> callback) {
        return addOption(option(optionId, label, callback));
    }

    /**
     * Adds a menu {@link Option}.
     *
     * @param option the option to add to this menu
     * @return the menu
     */
    public Menu<T> addOption(final Option<T> option) {
        options.add(Reject.checkNotNull(option, "Option cannot be null"));
        return this;
    }

    /**
     * Adds a menu option as a default option.
     * <p>
     * A default option is the one that will be selected if the user just validates
     * nothing.
     *
     * @param option the option to add as the default one
     * @return the menu
     */
    public Menu<T> addDefaultOption(final Option<T> option) {
        return addOptionAndUseAsDefaultIf(option, true);
    }

    /**
     * Adds a menu option as a default option, if requested.
     *
     * <pre>
     * // Adds options...
     * final Option<String> optionA = option(msg, "A");
     * this.addOption(optionA);
     * final Option<String> optionB = option(msg, "B");
     * this.addOption(optionB);
     * ...
     * // Use optionA as default...
     * this.addOptionAndUseAsDefaultIf(optionA, optionA.isVisible());
     * </pre>
     *
     * @param option the option to add to this menu
     * @param isDefaultOption if this option must be set as default
     * @return the menu
     */
    public Menu<T> addOptionAndUseAsDefaultIf(final Option<T> option, final boolean isDefaultOption) {
        addOption(option);
        // When the flag is false, the option is still added but the current default is left
        // unchanged.
        if (isDefaultOption) {
            defaultOption(option);
        }
        return this;
    }

    /**
     * Allows the user to select multiple options by entering their numeric identifiers
     * separated by commas. Given the menu result, it is invoking all the menu callbacks in
     * the list (they should all be successful to maintain the success of the result).
     *
     * @return the menu
     */
    public Menu<T> allowMultiSelect() {
        // Once set, input is split on commas and every listed option's callback runs through a
        // composite callback.
        this.allowMultiSelect = true;
        return this;
    }

    /**
     * Sets whether to allow empty response from user.
     *
     * A callback is built dynamically and returned by the menu, it always
     * return a {@link MenuResult} containing no value.
     *
     * @return the menu
     */
    public Menu<T> allowEmptyResponse() {
        // Empty input is accepted only when no visible default option exists, because a visible
        // default takes precedence.
        this.allowEmptyResponse = true;
        return this;
    }

    /**
     * Sets the format of the menu.
     * <p>
     * The format is related to the type of <em>options</em> it displays.
     * Sub-classes implement different methods allowing to format the option
     * box.
     *
     * @param format the format to use
     * @return the menu
     */
    public Menu<T> formatWith(final MenuFormat format) {
        this.format = Reject.checkNotNull(format, "Menu format cannot be null");
        return this;
    }

    /**
     * Returns the {@link Option} which was selected.
     * <p>
     * Most of the time, this option can be ignored but if a user would like to
     * know which option was selected, they could use this method. It would then
     * be possible to know which {@link Option#getExtraFields() extra fields}
     * were used to display to the user.
     *
     * @return the {@link Option option} selected or <i>null</i> if {@link #run()} was not
     *         invoked
     */
    public Option<T> getSelectedOption() {
        return selectedOption;
    }

    /**
     * Sets the default option of the menu.
     * <p>
     * This method has to be called before {@link #run()} is executed.
     * <p>
     * Note that only <em>visible</em> options will be taken into consideration.
     *
     * @param option The default option for this menu
     * @return the menu
     * @throws IllegalArgumentException If the {@code defaultOption} is not part of this
     *             menu
     */
    public Menu<T> defaultOption(final Option<T> option) {
        // Options are matched with equals, which Option does not override, so the same instance
        // must already have been added. addOptionAndUseAsDefaultIf adds the option before this
        // check for that reason.
        if (!options.contains(option)) {
            throw new IllegalArgumentException("The default option is not part of this menu");
        }

        defaultOption = option;
        return this;
    }

    /**
     * Prints the menu and waits for user input.
     * <p>
     * Out-of-scope or invalid user input (e.g. a menu item that was not an option) will
     * cause the menu to be re-displayed.
     * <p>
     * The returned menu result is never <em>again</em> (i.e. the user has selected
     * something valid or quit the menu).
     *
     * @return the menu result to be returned by the menu
     * @throws ClientException if there was a problem
     */
    public MenuResult<T> run() throws ClientException {
        while (true) {
            // Visibility and label suppliers are queried again on every pass. Numbering, the
            // printed table and the valid inputs therefore reflect their current values each time
            // the menu is shown.
            final Map<String, Option<T>> menuOptions = printAndGetMenuOptions();
            final ValidationCallback<MenuCallback<T>> validationCallback = userInputValidator(menuOptions);
            // The validator returns null after printing an error for empty, unknown or duplicate
            // input. It returns a callback only for an accepted choice.
            final MenuCallback<T> choice = tool.readValidatedInput(getPromptMessage(menuOptions), validationCallback);

            final MenuResult<T> result = choice.invoke(tool);

            // Only an again result, such as the one from the help option, loops back to re-display
            // the menu. Success, cancel and quit are returned to the caller.
            if (!result.isAgain()) {
                // Use this result
                return result;
            }
            // Two blank lines separate the previous output from the re-displayed menu.
            tool.println();
            tool.println();
        }
    }

    private Map<String, Option<T>> printAndGetMenuOptions() {
        // Computed before the alphabetical options so the numeric count is known for choosing the
        // format and sizing the letter column.
        final Map<String, Option<T>> numericOptions = getVisibleNumericOptions();
        final int nbVisibleNumericOptions = numericOptions.size();

        final Map<String, Option<T>> alphabeticalOptions = getAlphabeticalOptions();

        // The fallback is stored back into the field. Once a format is disabled for the current
        // option count, later passes of run() and later calls keep the default format, even if
        // more options become visible.
        format = format.isEnabled(nbVisibleNumericOptions) ? format : defaultFormat();

        // Title and header are printed only when set, each followed by a blank line.
        printWithBlankLineIfNotNull(title);
        printWithBlankLineIfNotNull(headerMsg);
        // Nothing is printed for the numeric table when no numeric option is visible.
        printNumericOptions(numericOptions.values());
        printAlphabeticalOptions(alphabeticalOptions.values(), nbVisibleNumericOptions);

        final Map<String, Option<T>> menuOptions = new LinkedHashMap<>();
        menuOptions.putAll(numericOptions);
        // Alphabetical entries are put after numeric ones. An alphabetical identifier that is a
        // digit, such as '1', replaces numeric option "1" in this lookup while both are still
        // printed.
        menuOptions.putAll(alphabeticalOptions);
        return menuOptions;
    }

    /**
     * Returns <em>visible</em> options mapped to their numerical identifier (based on
     * order they are added).
     *
     * @return the numeric options
     */
    private Map<String, Option<T>> getVisibleNumericOptions() {
        final Map<String, Option<T>> numericOptions = new LinkedHashMap<>();
        int choiceNb = 1;
        for (final Option<T> option : options) {
            if (option.isVisible() && option.isNumeric()) {
                // Only visible numeric options take a number, so an option's number shifts when an
                // earlier option is hidden. Keys are plain decimal strings, so input such as "01"
                // does not match "1".
                numericOptions.put(Integer.toString(choiceNb++), option);
            }
        }
        return numericOptions;
    }

    /**
     * Returns <em>visible</em> options mapped to their alphabetical identifier.
     *
     * @return the alphabetical options
     */
    private Map<String, Option<T>> getAlphabeticalOptions() {
        // Alphabetical options keep the order they were added. Two visible options with the same
        // identifier collapse to the last one put.
        final Map<String, Option<T>> alphabeticalOptions = new LinkedHashMap<>();
        options.stream()
                .filter(o -> !o.isNumeric() && o.isVisible())
                .forEach(option -> alphabeticalOptions.put(
                        String.valueOf(option.getAlphabeticalIdentifier()), option));
        return alphabeticalOptions;
    }

    private void printWithBlankLineIfNotNull(final LocalizableMessage message) {
        if (message != null) {
            tool.println(message);
            tool.println();
        }
    }

    private void printNumericOptions(final Collection<Option<T>> numericOptions) {
        if (!numericOptions.isEmpty()) {
            // The option table is written to the tool's error stream, and the letter options below
            // use the same stream.
            format.printOptions(tool.getErrorStream(), new ArrayList<>(numericOptions));
            tool.println();
        }
    }

    private void printAlphabeticalOptions(
            final Collection<Option<T>> alphabeticalOptions,
            final int nbVisibleNumericOptions) {
        final TableBuilder builder = new TableBuilder();
        for (final Option<T> option : alphabeticalOptions) {
            builder.startRow()
                    .appendCell(CliMessages.INFO_MENU_CHAR_OPTION.get(option.getAlphabeticalIdentifier()))
                    .appendCell(option.getLabel());
        }

        // Nothing is printed, not even the blank line, when there are no visible letter options.
        if (!alphabeticalOptions.isEmpty()) {
            // Width of the identifier column for letter options, one more than the digit count of
            // the highest numeric identifier. For example, 12 numeric options give "12".length() +
            // 1 = 3, so letter identifiers line up under the numbers.
            final int firstColumnWidth = String.valueOf(nbVisibleNumericOptions).length() + 1;
            builder.print(format.getAlphabeticalOptionPrinter(tool.getErrorStream(), firstColumnWidth));
            tool.println();
        }
    }

    /**
     * The map passed in is the one just printed, so input is checked against exactly what the user
     * saw.
     */
    private ValidationCallback<MenuCallback<T>> userInputValidator(final Map<String, Option<T>> options) {
        return (tool, input) -> {
            // Surrounding whitespace is ignored, so "  2 " selects option 2.
            final String userInput = input.trim();
            if (userInput.isEmpty()) {
                // A default option counts only while it is visible. A hidden default is ignored
                // and empty input falls through to the allowEmptyResponse rule.
                final MenuCallback<T> defaultCallback = hasVisibleDefaultOption()
                        ? defaultOption.getCallback()
                        : null;
                if (defaultCallback != null) {
                    setSelectedOption(defaultOption);
                    return defaultCallback;
                }
                if (allowEmptyResponse) {
                    // The empty response yields a success with no values and does not touch
                    // selectedOption, which keeps whatever it held before.
                    return (ignored) -> MenuResult.success();
                } else {
                    // The error text depends on whether several choices could be entered.
                    tool.printlnSurroundedByBlankLines(allowMultiSelect
                            ? CliMessages.ERR_MENU_BAD_CHOICE_MULTI.get()
                            : CliMessages.ERR_MENU_BAD_CHOICE_SINGLE.get());
                    return null;
                }
            }

            if (allowMultiSelect) {
                final Set<String> choices = new HashSet<>();
                final List<MenuCallback<T>> callbacks = new ArrayList<>();
                // String.split drops trailing empty strings, so "1,2," is read as 1 and 2. An
                // inner empty entry, as in "1,,2", matches no key and is rejected.
                for (final String value : userInput.split(",")) {
                    final String userInputValue = value.trim();
                    // Duplicates are detected after trimming, so "1, 1" is rejected. The message
                    // shows the untrimmed entry.
                    if (choices.contains(userInputValue)) {
                        tool.printlnSurroundedByBlankLines(CliMessages.ERR_MENU_BAD_CHOICE_MULTI_DUPE.get(value));
                        return null;
                    }
                    final MenuCallback<T> callback =
                            setSelectedOption(options, userInputValue, CliMessages.ERR_MENU_BAD_CHOICE_MULTI);
                    if (callback == null) {
                        return null;
                    }
                    callbacks.add(callback);
                    choices.add(userInputValue);
                }

                // The collected callbacks run in the order the user typed them.
                return new CompositeCallback<>(callbacks);
            }

            return setSelectedOption(options, userInput, CliMessages.ERR_MENU_BAD_CHOICE_SINGLE);
        };
    }

    private MenuCallback<T> setSelectedOption(final Map<String, Option<T>> options, final String id,
            final LocalizableMessageDescriptor.Arg0 noOptionFoundErrorMsg) {
        // The lookup is exact and case-sensitive on the trimmed text: "B" does not match an option
        // shown as [b].
        final Option<T> option = options.get(id);
        if (option == null) {
            tool.printlnSurroundedByBlankLines(noOptionFoundErrorMsg.get());
            return null;
        }
        return setSelectedOption(option);
    }

    private MenuCallback<T> setSelectedOption(final Option<T> option) {
        // Records the choice so getSelectedOption() can report it after run() returns. It is set
        // before the callback is invoked.
        this.selectedOption = option;
        return selectedOption.getCallback();
    }

    private LocalizableMessage getPromptMessage(final Map<String, Option<T>> options) {
        final String defaultId = getDefaultOptionId(options);
        // An empty identifier stands for "no visible default found in the displayed options".
        final boolean hasDefaultOption = !defaultId.isEmpty();
        if (promptMsg != null) {
            // promptMsgWithDefault receives the displayed key as a String, for example "2" for a
            // numeric option or "b" for a letter option.
            return hasDefaultOption ? promptMsgWithDefault.apply(defaultId) : promptMsg;
        }
        if (allowMultiSelect) {
            return hasDefaultOption
                    ? CliMessages.INFO_MENU_PROMPT_MULTI_DEFAULT.get(defaultId)
                    : CliMessages.INFO_MENU_PROMPT_MULTI.get();
        }
        return hasDefaultOption
                ? CliMessages.INFO_MENU_PROMPT_SINGLE_DEFAULT.get(defaultId)
                : CliMessages.INFO_MENU_PROMPT_SINGLE.get();
    }

    private String getDefaultOptionId(final Map<String, Option<T>> options) {
        // With no visible default, the prompt falls back to its variant without a default.
        if (!hasVisibleDefaultOption()) {
            return "";
        }
        // Keys are scanned in display order, numeric first. If the default option is no longer in
        // the map, an empty string is returned and the prompt shows no default.
        return options.entrySet().stream()
                .filter(entry -> defaultOption.equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse("");
    }

    private boolean hasVisibleDefaultOption() {
        // Visibility is checked at each use, so a default can be dropped or come back between
        // passes of the menu.
        return defaultOption != null && defaultOption.isVisible();
    }
}
