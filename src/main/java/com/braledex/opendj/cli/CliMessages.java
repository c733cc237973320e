package com.braledex.opendj.cli;

import org.braledex.i18n.LocalizableMessageDescriptor.Arg0;
import org.braledex.i18n.LocalizableMessageDescriptor.Arg1;

/**
 * The messages shown by the menu and its tool.
 */
public final class CliMessages {

    /** The key of the back option. */
    public static final Arg0 INFO_MENU_OPTION_BACK_KEY = new Arg0("b");
    /** The label of the back option. */
    public static final Arg0 INFO_MENU_OPTION_BACK = new Arg0("Back");
    /** The key of the cancel option. */
    public static final Arg0 INFO_MENU_OPTION_CANCEL_KEY = new Arg0("c");
    /** The label of the cancel option. */
    public static final Arg0 INFO_MENU_OPTION_CANCEL = new Arg0("Cancel");
    /** The key of the help option. */
    public static final Arg0 INFO_MENU_OPTION_HELP_KEY = new Arg0("?");
    /** The label of the help option. */
    public static final Arg0 INFO_MENU_OPTION_HELP = new Arg0("Help");
    /** The key of the quit option. */
    public static final Arg0 INFO_MENU_OPTION_QUIT_KEY = new Arg0("q");
    /** The label of the quit option. */
    public static final Arg0 INFO_MENU_OPTION_QUIT = new Arg0("Quit");

    /** The cell showing the number of an option. */
    public static final Arg1<Integer> INFO_MENU_NUMERIC_OPTION = new Arg1<>("%d)");
    /** The cell showing the letter of an option. */
    public static final Arg1<Character> INFO_MENU_CHAR_OPTION = new Arg1<>("%c)");

    /** The prompt for one choice. */
    public static final Arg0 INFO_MENU_PROMPT_SINGLE = new Arg0("Enter your choice:");
    /** The prompt for one choice, showing the key of the default option. */
    public static final Arg1<String> INFO_MENU_PROMPT_SINGLE_DEFAULT = new Arg1<>("Enter your choice [%s]:");
    /** The prompt for several choices. */
    public static final Arg0 INFO_MENU_PROMPT_MULTI = new Arg0("Enter your choices, separated by commas:");
    /** The prompt for several choices, showing the key of the default option. */
    public static final Arg1<String> INFO_MENU_PROMPT_MULTI_DEFAULT =
            new Arg1<>("Enter your choices, separated by commas [%s]:");

    /** The error for an empty or unknown choice. */
    public static final Arg0 ERR_MENU_BAD_CHOICE_SINGLE = new Arg0("That is not a choice of this menu.");
    /** The error for an empty or unknown entry among several choices. */
    public static final Arg0 ERR_MENU_BAD_CHOICE_MULTI =
            new Arg0("Enter choices of this menu, separated by commas.");
    /** The error for an entry given twice among several choices. */
    public static final Arg1<String> ERR_MENU_BAD_CHOICE_MULTI_DUPE =
            new Arg1<>("The choice \"%s\" was entered more than once.");

    /** The error when the tool's input has ended or cannot be read. */
    public static final Arg0 ERR_TOOL_NO_INPUT = new Arg0("No answer could be read: the input has ended or failed.");

    private CliMessages() {
    }
}
