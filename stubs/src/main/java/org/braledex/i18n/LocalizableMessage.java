/*
 * Replacement for the outside i18n library's class of the same name, which no registry serves:
 * only the members that the menu calls, holding plain text.
 */
package org.braledex.i18n;

/**
 * A message to show to the user.
 */
public final class LocalizableMessage {

    /** The message with no text. */
    public static final LocalizableMessage EMPTY = raw("");

    private final String text;

    private LocalizableMessage(final String text) {
        this.text = text;
    }

    /**
     * Creates a message holding the given text as it is.
     *
     * @param text the text of the message
     * @return the message
     */
    public static LocalizableMessage raw(final CharSequence text) {
        return new LocalizableMessage(text.toString());
    }

    @Override
    public String toString() {
        return text;
    }
}
