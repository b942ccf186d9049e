/*
 * Checked exception type with no members of its own.
 */
package com.mivetro.brametia.desktop;

public class BrameTiaAuthenticationException extends Exception {

}
