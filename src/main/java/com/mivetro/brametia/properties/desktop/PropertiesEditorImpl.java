/*
 * Writes into the same Properties object that the PropertiesImpl which created it reads from, so
 * puts show up in its getters at once; commit() then saves the whole table as XML to the file
 * PropertiesImpl loads. Numbers and booleans are stored as their toString() text, passwords go
 * through Base64.encodeObject, and secret strings go through the shared Encrypter.
 */
package com.mivetro.brametia.properties.desktop;

import com.jalsario.desktop.gbackup.common.pref.Encrypter;
import com.mivetro.brametia.properties.PropertiesEditor;
import com.mivetro.brametia.properties.PropertiesException;
import net.iharder.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertiesEditorImpl implements PropertiesEditor {

    /**
     * This is the reader's table itself, not a copy, so edits from any editor over it all go to
     * disk on the next commit.
     */
    private Properties properties;
    private String propertiesFileName;

    /**
     * Both arguments are required; a null one is rejected here rather than failing later at a put
     * or commit.
     */
    public PropertiesEditorImpl(Properties properties, String propertiesFileName)
            throws PropertiesException {
        if (properties == null) {
            throw new PropertiesException("Null argument for properties");
        }
        if (propertiesFileName == null) {
            throw new PropertiesException("Null argument for propertiesFileName");
        }
        this.properties = properties;
        this.propertiesFileName = propertiesFileName;
    }

    public PropertiesEditor putString(String key, String value) {
        properties.setProperty(key, value);
        return this;
    }

    public PropertiesEditor putInteger(String key, Integer value) {
        if (value == null) {
            properties.remove(key);
        } else {
            // Stored as decimal text, e.g. 42 becomes "42", which PropertiesImpl.getInteger parses
            // back with Integer.valueOf.
            properties.setProperty(key, value.toString());
        }
        return this;
    }

    public PropertiesEditor putLong(String key, Long value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value.toString());
        }
        return this;
    }

    public PropertiesEditor putBoolean(String key, Boolean value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value.toString());
        }
        return this;
    }

    public PropertiesEditor remove(String key) {
        properties.remove(key);
        return this;
    }

    public void commit() throws PropertiesException {
        try (FileOutputStream out = new FileOutputStream(propertiesFileName)) {

            //drop entries with null values before storing
            for (Object key : properties.keySet()) {
                if (properties.get(key) == null) {
                    properties.remove(key);
                }
            }
            // XML format with no comment, the counterpart of loadFromXML in the PropertiesImpl
            // constructor. The file is rewritten in full from the in-memory table, with no merge
            // against what is on disk.
            properties.storeToXML(out, null);
        } catch (IOException ex) {
            Logger.getLogger(PropertiesEditorImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new PropertiesException(ex.getMessage());
        }
    }

    public PropertiesEditor putPassword(String key, char[] password)
            throws PropertiesException {
        try {
            // The char array is turned into text here; PropertiesImpl.getPassword reverses it with
            // decodeToObject and a cast back to char[].
            properties.setProperty(key, Base64.encodeObject(password));
            return this;
        } catch (IOException ex) {
            Logger.getLogger(PropertiesEditorImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new PropertiesException(ex.getMessage());
        }
    }

    public PropertiesEditor putSecretString(String key, String value) {
        // Only the form returned by the process-wide Encrypter is stored, never the plain value.
        properties.setProperty(key, Encrypter.getInstance().encrypt(value));
        return this;
    }
}
