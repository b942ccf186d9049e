/*
 * Thrown by start when the unregistered 200-message limit is passed. It carries a fixed upgrade
 * message.
 */
package com.mivetro.brametia.desktop;

public class BrameTiaLightEditionException extends Exception {
	@Override
	public String getMessage() {
		return "This is the light edition reached max messages for backup, get the pro for unlimited messages backup.";
	}
}
