/*
 * Read side of a key-value settings store. The typed getters take a default for missing keys, and
 * edit() returns a PropertiesEditor; in the desktop implementation, writes through that editor
 * reach the file only on commit.
 */
package com.mivetro.brametia.properties;

import java.util.Set;

public interface IProperties {

    public String getString(String key, String defaultValue);

    public Integer getInteger(String key, Integer defaultValue);

    public Long getLong(String key, Long defaultValue);

    public Boolean getBoolean(String key, Boolean defaultValue);

    public char[] getPassword(String key, String defaultValue) throws PropertiesException;

    public String getSecretString(String key);

    public boolean contains(String key);

    public Set keySet();

    public PropertiesEditor edit() throws PropertiesException;

    public void remove(String key);
}
