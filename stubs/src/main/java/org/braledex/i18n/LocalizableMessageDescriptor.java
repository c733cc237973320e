/*
 * Replacement for the outside i18n library's class of the same name, which no registry serves:
 * only the members that the menu calls, formatting with String.format.
 */
package org.braledex.i18n;

/**
 * Describes a message by its format string; {@code get} fills in its arguments.
 */
public abstract class LocalizableMessageDescriptor {

    private final String format;

    private LocalizableMessageDescriptor(final String format) {
        this.format = format;
    }

    LocalizableMessage format(final Object... args) {
        return LocalizableMessage.raw(String.format(format, args));
    }

    /**
     * A message with no argument.
     */
    public static final class Arg0 extends LocalizableMessageDescriptor {
        /**
         * Creates the descriptor.
         *
         * @param format the format string of the message
         */
        public Arg0(final String format) {
            super(format);
        }

        /**
         * Returns the message.
         *
         * @return the message
         */
        public LocalizableMessage get() {
            return format();
        }
    }

    /**
     * A message with one argument.
     *
     * @param <T1> the type of the argument
     */
    public static final class Arg1<T1> extends LocalizableMessageDescriptor {
        /**
         * Creates the descriptor.
         *
         * @param format the format string of the message
         */
        public Arg1(final String format) {
            super(format);
        }

        /**
         * Returns the message with its argument filled in.
         *
         * @param a1 the argument
         * @return the message
         */
        public LocalizableMessage get(final T1 a1) {
            return format(a1);
        }
    }
}
