/*
 * Declares an empty utility class that has no fields or methods.
 */
package com.jalsario.desktop.gbackup.common.pref;

public class OSUtils {
}
