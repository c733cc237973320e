/*
 * Replacement for the outside util library's class of the same name, which no registry serves:
 * only the argument checks that the menu calls.
 */
package org.braledex.util;

/**
 * Argument checks that throw with the given message.
 */
public final class Reject {

    private Reject() {
    }

    /**
     * Throws a NullPointerException if the object is null.
     *
     * @param object the object to check
     * @param message the message of the exception
     */
    public static void ifNull(final Object object, final String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Throws a NullPointerException if the object is null.
     *
     * @param object the object to check
     * @param message the message of the exception
     * @param <T> the type of the object
     * @return the object
     */
    public static <T> T checkNotNull(final T object, final String message) {
        ifNull(object, message);
        return object;
    }

    /**
     * Throws a NullPointerException if the text is null, an IllegalArgumentException if it is blank.
     *
     * @param text the text to check
     * @param message the message of the exception
     * @return the text
     */
    public static String checkNotBlank(final String text, final String message) {
        ifTrue(checkNotNull(text, message).isBlank(), message);
        return text;
    }

    /**
     * Throws an IllegalArgumentException if the condition is true.
     *
     * @param condition the condition to check
     * @param message the message of the exception
     */
    public static void ifTrue(final boolean condition, final String message) {
        if (condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
