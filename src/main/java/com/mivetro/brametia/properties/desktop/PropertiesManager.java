/*
 * Eagerly created single instance that routes secret writes and reads through an IProperties.
 */
package com.mivetro.brametia.properties.desktop;

import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.PropertiesEditor;
import com.mivetro.brametia.properties.PropertiesException;

public class PropertiesManager {

    private static final PropertiesManager instance = new PropertiesManager();

    public static PropertiesManager getInstance() {
        return instance;
    }

    public void putSecretProperties(IProperties properties, String key, String value) throws PropertiesException {
        PropertiesEditor editor = properties.edit();
        editor.putSecretString(key, value);
        // With the desktop implementation this saves the entire shared table, including
        // uncommitted puts from other editors.
        editor.commit();
    }

    public String getSecretString(IProperties properties, String key) {
        return properties.getSecretString(key);
    }
}
