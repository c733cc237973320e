package com.braledex.opendj.cli;

import org.braledex.i18n.LocalizableMessage;

/**
 * Thrown when a tool cannot go on with what the user asked.
 */
public final class ClientException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the message telling what went wrong
     */
    public ClientException(final LocalizableMessage message) {
        super(message.toString());
    }
}
