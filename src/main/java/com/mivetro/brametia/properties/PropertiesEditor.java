/*
 * Write side of the settings store. Every put and remove returns the editor itself so calls can be
 * chained, and commit() is the step that saves; commit may throw PropertiesException.
 */
package com.mivetro.brametia.properties;

public interface PropertiesEditor {

    public PropertiesEditor putString(String key, String value);

    public PropertiesEditor putInteger(String key, Integer value);

    public PropertiesEditor putLong(String key, Long value);

    public PropertiesEditor putBoolean(String key, Boolean value);

    public PropertiesEditor putPassword(String key, char[] password) throws PropertiesException;

    public void commit() throws PropertiesException;

    public PropertiesEditor remove(String key);

    public PropertiesEditor putSecretString(String key, String value);
}
