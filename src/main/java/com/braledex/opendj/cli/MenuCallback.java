package com.braledex.opendj.cli;

/**
 * The action of a menu option, invoked when the user selects it.
 *
 * @param <T> the type of the values in the result
 */
@FunctionalInterface
public interface MenuCallback<T> {

    /**
     * Invokes the action.
     *
     * @param tool the tool the menu runs on
     * @return the result of the action
     * @throws ClientException if the action failed
     */
    MenuResult<T> invoke(Tool tool) throws ClientException;
}
