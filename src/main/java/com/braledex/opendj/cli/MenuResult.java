package com.braledex.opendj.cli;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The outcome of a menu or of one of its options: a success with its values, or a request to
 * show the menu again, to cancel or to quit.
 *
 * @param <T> the type of the values
 */
public final class MenuResult<T> {

    private enum Type {
        SUCCESS, AGAIN, CANCEL, QUIT
    }

    private final Type type;
    private final Collection<T> values;

    private MenuResult(final Type type, final Collection<T> values) {
        this.type = type;
        this.values = values;
    }

    /**
     * Creates a success with no value.
     *
     * @param <T> the type of the values
     * @return the result
     */
    public static <T> MenuResult<T> success() {
        return success(Collections.<T>emptyList());
    }

    /**
     * Creates a success with one value.
     *
     * @param value the value
     * @param <T> the type of the value
     * @return the result
     */
    public static <T> MenuResult<T> success(final T value) {
        return success(Collections.singletonList(value));
    }

    /**
     * Creates a success with the given values.
     *
     * @param values the values
     * @param <T> the type of the values
     * @return the result
     */
    public static <T> MenuResult<T> success(final Collection<T> values) {
        return new MenuResult<>(Type.SUCCESS, Collections.unmodifiableList(new ArrayList<>(values)));
    }

    /**
     * Creates a result asking for the menu to be shown again.
     *
     * @param <T> the type of the values
     * @return the result
     */
    public static <T> MenuResult<T> again() {
        return new MenuResult<>(Type.AGAIN, Collections.emptyList());
    }

    /**
     * Creates a result telling that the user cancelled, or went back.
     *
     * @param <T> the type of the values
     * @return the result
     */
    public static <T> MenuResult<T> cancel() {
        return new MenuResult<>(Type.CANCEL, Collections.emptyList());
    }

    /**
     * Creates a result telling that the user quit.
     *
     * @param <T> the type of the values
     * @return the result
     */
    public static <T> MenuResult<T> quit() {
        return new MenuResult<>(Type.QUIT, Collections.emptyList());
    }

    /**
     * Tells whether this is a success.
     *
     * @return whether this is a success
     */
    public boolean isSuccess() {
        return type == Type.SUCCESS;
    }

    /**
     * Tells whether the menu must be shown again.
     *
     * @return whether the menu must be shown again
     */
    public boolean isAgain() {
        return type == Type.AGAIN;
    }

    /**
     * Tells whether the user cancelled, or went back.
     *
     * @return whether the user cancelled
     */
    public boolean isCancel() {
        return type == Type.CANCEL;
    }

    /**
     * Tells whether the user quit.
     *
     * @return whether the user quit
     */
    public boolean isQuit() {
        return type == Type.QUIT;
    }

    /**
     * Returns the values of a success, empty for the other results.
     *
     * @return the values
     */
    public Collection<T> getValues() {
        return values;
    }

    /**
     * Returns the first value of a success.
     *
     * @return the first value, or null if there is none
     */
    public T getValue() {
        return values.isEmpty() ? null : values.iterator().next();
    }

    @Override
    public String toString() {
        return type + " " + values;
    }
}
