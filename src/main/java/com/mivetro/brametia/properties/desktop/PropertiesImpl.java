/*
 * Loads settings from an XML properties file, or seeds a fixed set of defaults in memory when the
 * file does not exist, and serves typed reads from that table. Editors returned by edit() write
 * into the same table and save it back to the same file; this class never writes to disk itself.
 * Numbers and booleans are parsed from their stored text on every read.
 */
package com.mivetro.brametia.properties.desktop;

import com.jalsario.desktop.gbackup.common.pref.Encrypter;
import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.PropertiesEditor;
import com.mivetro.brametia.properties.PropertiesException;
import net.iharder.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertiesImpl implements IProperties {

    private String propertiesFileName;
    private Properties properties;

    public PropertiesImpl(String propertiesFileName) throws PropertiesException {
        if (propertiesFileName == null) {
            throw new PropertiesException("Null argument for propertiesFileName");
        }
        this.propertiesFileName = propertiesFileName;
        File propertiesFile = new File(propertiesFileName);
        // A missing file is not created here; the defaults below live only in memory until some
        // editor commits.
        if (!propertiesFile.exists()) {
            properties = new Properties();
            properties.put("backup_destination", "harddisk");
            properties.put("email", "putyouremail@gmail.com");
            properties.put("backup_started", "false");
            properties.put("allowrebackup", "false");
            properties.put("gmail", "testemail@gmail.com");
            properties.put("gmail_pass", "1111");
            properties.put("dest_email", "testemail@gmail.com");
            properties.put("bulk_number", "99999999");
            properties.put("harddisk_backup_file_path", "D:\\GBackup");

        } else {
            try (FileInputStream input = new FileInputStream(propertiesFileName)) {
                // loadFromXML needs the XML layout that PropertiesEditorImpl.commit writes. A
                // plain key=value file fails with an IOException subclass, which becomes a
                // PropertiesException.
                properties = new Properties();
                properties.loadFromXML(input);
            } catch (IOException ex) {
                Logger.getLogger(PropertiesImpl.class.getName()).log(Level.SEVERE, null, ex);
                throw new PropertiesException(ex.getMessage());
            }
        }
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public Integer getInteger(String key, Integer defaultValue) {
        String prop = properties.getProperty(key);
        // Absent or empty text gives the default. Otherwise the text must be a decimal integer,
        // e.g. "42" gives 42; anything else throws NumberFormatException.
        return ((prop == null) || (prop.length() == 0)) ? defaultValue : Integer.valueOf(prop);
    }

    public Long getLong(String key, Long defaultValue) {
        String prop = properties.getProperty(key);
        return ((prop == null) || (prop.length() == 0)) ? defaultValue : Long.valueOf(prop);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        String prop = properties.getProperty(key);
        // Any text other than "true", in any letter case, yields false; e.g. "yes" gives false,
        // not the default.
        return ((prop == null) || (prop.length() == 0)) ? defaultValue : Boolean.valueOf(prop);
    }

    public PropertiesEditor edit() throws PropertiesException {
        // The editor gets this object's table itself, so its puts are visible to the getters here
        // before commit.
        return new PropertiesEditorImpl(properties, propertiesFileName);
    }

    public Set keySet() {
        return properties.keySet();
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public char[] getPassword(String key, String defaultValue) throws PropertiesException {
        try {
            String value = properties.getProperty(key);
            if (value == null) {
                // Only a missing key falls back to the default, which must then be non-null.
                return defaultValue.toCharArray();
            }
            // Reverses PropertiesEditorImpl.putPassword. A value that decodes to something other
            // than char[] throws ClassCastException.
            return (char[]) Base64.decodeToObject(value);
        } catch (IOException ex) {
            Logger.getLogger(PropertiesImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new PropertiesException(ex.getMessage());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PropertiesImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new PropertiesException(ex.getMessage());
        }
    }

    public String getSecretString(String key) {
        return Encrypter.getInstance().decrypt(key);
    }

    public void remove(String key) {
        // Changes only the in-memory table; the file changes only when an editor commits.
        properties.remove(key);
    }
}
