/*
 * Replacement for the outside util library's annotation of the same name, which no registry serves.
 */
package org.braledex.util.annotations;

/**
 * Marks a member that is less private than it needs to be, so that tests can reach it.
 */
public @interface VisibleForTesting {
}
