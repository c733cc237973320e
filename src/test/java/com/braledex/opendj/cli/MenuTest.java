/*
 * Drives Menu end to end through a Tool that reads a fixed input string and prints into one shared
 * byte buffer. Each test builds a menu, runs it and checks both the returned MenuResult and the
 * exact text printed. Successive run calls on one menu consume the input one line at a time. A
 * test that runs a second menu resets the buffer first, so its asserts see only the new output.
 */
package com.braledex.opendj.cli;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.braledex.i18n.LocalizableMessage;
import org.junit.jupiter.api.Test;

class MenuTest {

    /**
     * JUnit Jupiter creates a new instance for each test method, so this buffer starts empty in
     * every test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private Tool tool(final String input) {
        // Auto-flush pushes each println into the buffer at once. When the input string is used
        // up, readLine returns null and the tool throws ClientException.
        return new Tool(new ByteArrayInputStream(input.getBytes(UTF_8)), new PrintStream(out, true, UTF_8));
    }

    private String printed() {
        return out.toString(UTF_8);
    }

    private static LocalizableMessage raw(final String text) {
        return LocalizableMessage.raw(text);
    }

    private static int count(final String text, final String part) {
        // Pattern.quote matches the part literally, which matters for parts holding a period. The
        // limit of -1 keeps trailing empty pieces, so n occurrences always give n + 1 pieces:
        // "aXbX" split on "X" gives "a", "b" and "", so the count is 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void singleChoiceReturnsTheTypedOptionsValue() throws Exception {
        // Kept so that assertSame can check that getSelectedOption returns this very instance.
        final Menu.Option<String> second = Menu.option(raw("Second"), "b");
        final Menu<String> menu = new Menu<String>(tool("2\n"))
                .title(raw("The title"))
                .headerMessage(raw("The header"))
                .addOption(raw("First"), "a")
                .addOption(second);

        final MenuResult<String> result = menu.run();

        assertTrue(result.isSuccess());
        assertEquals(List.of("b"), List.copyOf(result.getValues()));
        assertSame(second, menu.getSelectedOption());
        // Expected layout: the title, a blank line, the header, a blank line, options indented by
        // four spaces behind their number cell, a blank line, then the prompt followed by one
        // space.
        assertTrue(printed().startsWith("The title\n\nThe header\n\n    1) First\n    2) Second\n\nEnter your choice: "),
                printed());
    }

    @Test
    void letterOptionsAreListedUnderTheNumbersAndChosenByLetter() throws Exception {
        // Four answers for four runs of the same menu, one line each.
        final Menu<String> menu = new Menu<String>(tool("b\nc\nq\nx\n"));
        for (int i = 1; i <= 10; i++) {
            // Ten numbered options make "10)" the widest number cell, so "9)" is padded to three
            // characters, giving two spaces before its label.
            menu.addOption(raw("Option " + i), "v" + i);
        }
        menu.addOption(Menu.backOption())
                .addOption(Menu.cancelOption())
                .addOption(Menu.quitOption())
                .addOption(raw("x"), raw("Extra"), "extra");

        // Back and cancel both come back as a cancel result, q as quit, and x selects the extra
        // letter option's value.
        assertTrue(menu.run().isCancel());
        assertTrue(menu.run().isCancel());
        assertTrue(menu.run().isQuit());
        assertEquals("extra", menu.run().getValue());
        final String printed = printed();
        assertTrue(printed.contains("    9)  Option 9\n    10) Option 10\n\n"), printed);
        // Checks that the letter options are printed after the last numbered one, in the order
        // they were added.
        int previous = printed.indexOf("10) Option 10");
        for (final String line : List.of("    b)  Back\n", "    c)  Cancel\n", "    q)  Quit\n", "    x)  Extra\n")) {
            assertTrue(printed.indexOf(line) > previous, line);
            previous = printed.indexOf(line);
        }
    }

    @Test
    void helpPrintsItsTextThenTheMenuAgain() throws Exception {
        // The "?" answer shows the help and then the menu again, and "1" then picks One. So Title
        // is printed twice, with the help text between the two.
        final Menu<String> menu = new Menu<String>(tool("?\n1\n"))
                .title(raw("Title"))
                .addOption(raw("One"), "one")
                .addOption(Menu.helpOption(t -> t.println(raw("Some help"))));

        assertEquals("one", menu.run().getValue());
        final String printed = printed();
        assertEquals(2, count(printed, "Title"));
        assertTrue(printed.indexOf("Some help") > printed.indexOf("Title"));
        assertTrue(printed.indexOf("Some help") < printed.lastIndexOf("Title"));
    }

    @Test
    void anEmptyLineChoosesTheVisibleDefault() throws Exception {
        // A visible default shows its number in the prompt, and an empty line selects it.
        final Menu<String> menu = new Menu<String>(tool("\n"))
                .addOption(raw("One"), "one")
                .addDefaultOption(Menu.option(raw("Two"), "two"));
        assertEquals("two", menu.run().getValue());
        assertTrue(printed().contains("Enter your choice [2]: "));

        out.reset();
        final Menu.Option<String> hidden = Menu.option(raw("Hidden"), "hidden");
        // With the default hidden, the prompt has no brackets and the empty line is rejected, so
        // the second line "1" is needed to finish.
        final Menu<String> hiddenDefault = new Menu<String>(tool("\n1\n"))
                .addOption(raw("One"), "one")
                .addDefaultOption(hidden.visible(() -> false));
        assertEquals("one", hiddenDefault.run().getValue());
        assertFalse(printed().contains("["), printed());
        assertTrue(printed().contains(CliMessages.ERR_MENU_BAD_CHOICE_SINGLE.get().toString()));
    }

    @Test
    void mistakesAreReportedAndTheEndOfInputEndsTheMenu() {
        // Only option 1 exists. The empty line and "9" are each rejected with the error between
        // blank lines, then a third prompt hits the end of input and run throws: three prompts,
        // two errors.
        final Menu<String> menu = new Menu<String>(tool("\n9\n")).addOption(raw("One"), "one");

        assertThrows(ClientException.class, menu::run);
        final String error = "\n" + CliMessages.ERR_MENU_BAD_CHOICE_SINGLE.get() + "\n\n";
        assertEquals(2, count(printed(), error), printed());
        assertEquals(3, count(printed(), "Enter your choice: "));
    }

    @Test
    void multiSelectReturnsTheValuesInTypedOrder() throws Exception {
        // "1, 1" is rejected as a duplicate, "3,1" is accepted, and the third line is read by the
        // second run, where "b" among the choices makes it a cancel.
        final Menu<String> menu = new Menu<String>(tool("1, 1\n3,1\n1,b\n"))
                .addOption(raw("One"), "one")
                .addOption(raw("Two"), "two")
                .addOption(raw("Three"), "three")
                .addOption(Menu.backOption())
                .allowMultiSelect();

        // Values come back in typed order, not in option order.
        assertEquals(List.of("three", "one"), List.copyOf(menu.run().getValues()));
        assertTrue(menu.run().isCancel());
        assertTrue(printed().contains(CliMessages.INFO_MENU_PROMPT_MULTI.get() + " "));
        // The duplicate message quotes the entry as typed, leading space included, although " 1"
        // was still matched to option 1.
        assertTrue(printed().contains(CliMessages.ERR_MENU_BAD_CHOICE_MULTI_DUPE.get(" 1").toString()));
    }

    @Test
    void anAllowedEmptyResponseReturnsNoValue() throws Exception {
        // With empty responses allowed, an empty line is a success with no values rather than an
        // error.
        final MenuResult<String> result = new Menu<String>(tool("\n"))
                .addOption(raw("One"), "one")
                .allowEmptyResponse()
                .run();

        assertTrue(result.isSuccess());
        assertTrue(result.getValues().isEmpty());
    }

    @Test
    void sideBySideListsTheOptionsColumnByColumn() throws Exception {
        final String[] names = {"One", "Two", "Three", "Four", "Five"};
        // The same five options are printed side by side here, but the eight-option threshold
        // leaves underEight at one option per line.
        final Menu<String> sideBySide = new Menu<String>(tool("5\n")).formatWith(Menu.sideBySideOptions());
        final Menu<String> underEight = new Menu<String>(tool("4\n"))
                .formatWith(Menu.sideBySideIfAtLeastEightOptions());
        for (final String name : names) {
            sideBySide.addOption(raw(name), name);
            underEight.addOption(raw(name), name);
        }

        // The first column takes options 1 to 3 and the second takes 4 and 5. The 69 characters
        // left are split two ways, which rounds down to 34.
        assertEquals("Five", sideBySide.run().getValue());
        // 80 - indent 4 - two number columns of 2 - 3 separators leaves 34 for each label
        assertTrue(printed().startsWith(String.format("    1) %-34s 4) Four%n    2) %-34s 5) Five%n    3) Three%n",
                "One", "Two")), printed());

        out.reset();
        assertEquals("Four", underEight.run().getValue());
        assertTrue(printed().contains("    3) Three\n    4) Four\n"), printed());
    }

    @Test
    void theClassExampleReturnsTheSecondOptionsResult() throws Exception {
        // An option may carry a ready-made MenuResult. assertSame proves run returns that very
        // object.
        final MenuResult<Void> deleted = MenuResult.success();
        final MenuResult<Void> result = new Menu<Void>(tool("2\n"))
                .title(raw("*** Main Menu ***"))
                .addOption(raw("Create new file"), MenuResult.success())
                .addOption(raw("Delete file"), deleted)
                .formatWith(Menu.sideBySideOptions())
                .run();

        assertSame(deleted, result);
        // "Create new file" is 15 characters, padded by 19 to the 34-wide label column.
        assertTrue(printed().contains("    1) Create new file" + " ".repeat(19) + " 2) Delete file\n"), printed());
    }

    @Test
    void additionalFieldsAreShownUnderTheirHeadings() throws Exception {
        // Three heading columns line up with the label and the two additional fields of each
        // option.
        final Menu<String> menu = new Menu<String>(tool("1\n"))
                .formatWith(Menu.additionalFieldOptions(
                        Menu.column(raw("Name"), Menu.ColumnWidth.DEFAULT_WIDTH),
                        Menu.column(raw("Size"), Menu.ColumnWidth.DEFAULT_WIDTH),
                        Menu.column(raw("Note"), Menu.ColumnWidth.DEFAULT_WIDTH)))
                .addOption(Menu.option(raw("A"), "a").additionalFields(raw("10"), raw("big")))
                .addOption(Menu.option(raw("B"), "b").additionalFields(null, raw("small")));

        menu.run();
        // The headings start past the number column, which gets spaces instead of dashes. Note is
        // five wide because of "small", and B's null field leaves its Size cell blank.
        assertTrue(printed().startsWith("       Name Size Note\n       ---- ---- -----\n"
                + "    1) A    10   big\n    2) B         small\n"), printed());
    }

    @Test
    void expandableColumnsShareTheLineAndLongCellsWrap() throws Exception {
        // Fifteen words make 74 characters, one more than the 73-wide column. The last space at or
        // before index 73 is at 69, so the first line holds 14 words and "word" wraps. The 80 x's
        // contain no space, so they are cut at 73, leaving 7.
        final String words = String.join(" ", Collections.nCopies(15, "word"));
        final Menu<String> menu = new Menu<String>(tool("1\n1\n"))
                .addOption(raw(words), "words")
                .addOption(raw("x".repeat(80)), "long");
        menu.run();
        // The label column takes what is left after indent 4, the number column and a separator: 73
        assertTrue(printed().startsWith("    1) " + words.substring(0, 69) + "\n       word\n    2) " + "x".repeat(73)
                + "\n       xxxxxxx\n"), printed());

        out.reset();
        // The Note cell "big" ends its line without padding because trailing spaces are stripped
        // from each printed line.
        new Menu<String>(tool("1\n"))
                .formatWith(Menu.additionalFieldOptions(
                        Menu.column(raw("Name"), Menu.ColumnWidth.EXPANDABLE),
                        Menu.column(raw("Size"), Menu.ColumnWidth.DEFAULT_WIDTH),
                        Menu.column(raw("Note"), Menu.ColumnWidth.EXPANDABLE)))
                .addOption(Menu.option(raw("A"), "a").additionalFields(raw("10"), raw("big")))
                .run();
        // 80 - indent 4 - number 2 - Size 4 - 3 separators leaves 67, 33 for each expandable column
        assertTrue(printed().startsWith("       Name" + " ".repeat(29) + " Size Note\n       " + "-".repeat(33)
                + " ---- " + "-".repeat(33) + "\n    1) A" + " ".repeat(32) + " 10   big\n"), printed());
    }

    @Test
    void hiddenOptionsAreSkippedAndLabelsAreReadAtEachDisplay() throws Exception {
        // The hidden option takes no number, so Shown is 1 and the option with the label supplier
        // is 2.
        final AtomicInteger displays = new AtomicInteger();
        final Menu<String> menu = new Menu<String>(tool("?\n2\n"))
                .addOption(Menu.option(raw("Hidden"), "hidden").visible(() -> false))
                .addOption(raw("Shown"), "shown")
                .addOption(Menu.option(raw("unused"), "last").label(() -> raw("Display " + displays.incrementAndGet())))
                .addOption(Menu.helpOption(t -> { }));

        // The label supplier is read again at each display: the first listing shows "Display 1",
        // and after the help the second shows "Display 2".
        assertEquals("last", menu.run().getValue());
        final String printed = printed();
        assertFalse(printed.contains("Hidden"));
        assertTrue(printed.contains("    1) Shown\n    2) Display 1\n"), printed);
        assertTrue(printed.contains("    1) Shown\n    2) Display 2\n"), printed);
    }

    @Test
    void customPromptsGetTheDefaultsKey() throws Exception {
        // The default is a letter option, so the prompt function receives its key "b" rather than
        // a number.
        final Menu<String> menu = new Menu<String>(tool("\n"))
                .addOption(raw("One"), "one")
                .addOption(raw("Two"), "two")
                .addDefaultOption(Menu.option(raw("b"), raw("Letter"), "letter"))
                .promptMessages(raw("Pick:"), id -> raw("Pick [" + id + "]:"));

        assertEquals("letter", menu.run().getValue());
        // Nothing follows the prompt once the empty line has selected the default.
        assertTrue(printed().endsWith("Pick [b]: "), printed());
    }

    @Test
    void callbacksAreInvokedWithTheToolAndAgainShowsTheMenuOnceMore() throws Exception {
        // One tool is shared so that the callback can check it receives that same instance.
        final Tool tool = tool("1\n1\n");
        final AtomicInteger calls = new AtomicInteger();
        final Menu<String> menu = new Menu<String>(tool)
                .title(raw("Title"))
                .addOption(raw("Call"), t -> {
                    assertSame(tool, t);
                    // The first call returns again, which shows the menu a second time. The second
                    // "1" then returns success, so Title is printed twice.
                    return calls.incrementAndGet() == 1 ? MenuResult.again() : MenuResult.success("done");
                });

        assertEquals("done", menu.run().getValue());
        assertEquals(2, count(printed(), "Title"));
    }

    @Test
    void invalidMenusAreRejectedWhenBuilt() {
        // The input is empty, but no menu is run: each bad argument is rejected while the options
        // and formats are being built.
        final Menu<String> menu = new Menu<>(tool(""));
        assertThrows(IllegalArgumentException.class, () -> Menu.option(raw(" "), raw("Blank"), "blank"));
        assertThrows(IllegalArgumentException.class, () -> menu.defaultOption(Menu.option(raw("Not added"), "x")));
        assertThrows(IllegalArgumentException.class, () -> Menu.sideBySideIfAtLeast(0));
        assertThrows(NullPointerException.class, () -> menu.addOption(raw("Null"), (String) null));
    }
}
