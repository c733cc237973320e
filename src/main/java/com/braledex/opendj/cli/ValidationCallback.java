package com.braledex.opendj.cli;

/**
 * Checks the text typed by the user and turns it into a value.
 *
 * @param <T> the type of the value
 */
@FunctionalInterface
public interface ValidationCallback<T> {

    /**
     * Validates the input.
     *
     * @param tool the tool the input was read from
     * @param input the line typed by the user
     * @return the value, or null if the input is invalid, after telling the user why
     * @throws ClientException if the input cannot be handled
     */
    T validate(Tool tool, String input) throws ClientException;
}
