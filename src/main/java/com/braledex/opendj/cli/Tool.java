package com.braledex.opendj.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.braledex.i18n.LocalizableMessage;
import org.braledex.util.Reject;

/**
 * The console that a menu runs on: it reads the user's answers and prints everything to its
 * error stream, where menus print their options, so that all comes out in order.
 */
public class Tool {

    private final BufferedReader in;
    private final PrintStream err;

    /**
     * Creates a tool.
     *
     * @param in the stream the user's answers are read from
     * @param err the stream everything is printed to
     */
    public Tool(final InputStream in, final PrintStream err) {
        this.in = new BufferedReader(new InputStreamReader(Reject.checkNotNull(in, "Tool input cannot be null")));
        this.err = Reject.checkNotNull(err, "Tool error stream cannot be null");
    }

    /**
     * Returns the stream everything is printed to.
     *
     * @return the error stream
     */
    public PrintStream getErrorStream() {
        return err;
    }

    /**
     * Prints a blank line.
     */
    public void println() {
        err.println();
    }

    /**
     * Prints a message on a line.
     *
     * @param message the message to print
     */
    public void println(final LocalizableMessage message) {
        err.println(message);
    }

    /**
     * Prints a message on a line, with a blank line before and after it.
     *
     * @param message the message to print
     */
    public void printlnSurroundedByBlankLines(final LocalizableMessage message) {
        println();
        println(message);
        println();
    }

    /**
     * Prompts the user and reads lines until the validator accepts one.
     *
     * @param prompt the prompt, printed before each read
     * @param validator turns a line into a value, or returns null after telling why it is invalid
     * @param <T> the type of the value
     * @return the value returned by the validator
     * @throws ClientException if the input has ended or cannot be read, or the validator throws it
     */
    public <T> T readValidatedInput(final LocalizableMessage prompt, final ValidationCallback<T> validator)
            throws ClientException {
        while (true) {
            err.print(prompt + " ");
            err.flush();
            final String line;
            try {
                line = in.readLine();
            } catch (final IOException e) {
                throw new ClientException(CliMessages.ERR_TOOL_NO_INPUT.get());
            }
            if (line == null) {
                throw new ClientException(CliMessages.ERR_TOOL_NO_INPUT.get());
            }
            final T value = validator.validate(this, line);
            if (value != null) {
                return value;
            }
        }
    }
}
