/*
 * Builds a console menu of three fruit options plus help and quit, runs it with answers read from
 * standard input and menu text printed to standard error, then prints the outcome to standard
 * output.
 */
import com.braledex.opendj.cli.Menu;
import com.braledex.opendj.cli.MenuResult;
import com.braledex.opendj.cli.Tool;

import org.braledex.i18n.LocalizableMessage;

/**
 * Shows a menu on the terminal and prints what the user chose.
 */
public class MenuExample {
    public static void main(final String[] args) throws Exception {
        final Tool tool = new Tool(System.in, System.err);
        // Cherry is the default option, so an empty answer picks it and the prompt shows its
        // number in brackets.
        final MenuResult<String> result = new Menu<String>(tool)
                .title(LocalizableMessage.raw("*** Pick a fruit ***"))
                .addOption(LocalizableMessage.raw("Apple"), "apple")
                .addOption(LocalizableMessage.raw("Banana"), "banana")
                .addDefaultOption(Menu.option(LocalizableMessage.raw("Cherry"), "cherry"))
                .addOption(Menu.helpOption(t -> t.println(LocalizableMessage.raw("Type a number, or q to quit."))))
                .addOption(Menu.quitOption())
                .run();
        // A quit result carries no values, so isQuit is checked before getValue, which would
        // return null there.
        System.out.println(result.isQuit() ? "The user quit." : "Chosen: " + result.getValue());
    }
}
