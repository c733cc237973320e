package com.braledex.opendj.cli;

/**
 * Displays the help of a menu.
 */
@FunctionalInterface
public interface HelpCallback {

    /**
     * Displays the help.
     *
     * @param tool the tool the menu runs on
     */
    void display(Tool tool);
}
