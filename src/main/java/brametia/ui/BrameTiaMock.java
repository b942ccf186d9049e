/*
 * IBrameTia that needs no account or disk state. Reads return fixed values whatever the key,
 * writes are dropped, and init, start, getBackupProgress, addObserver and handleException throw
 * UnsupportedOperationException. It can therefore drive code that only reads settings or creates a
 * progress object, but not an actual backup run.
 */
package brametia.ui;

import com.mivetro.brametia.desktop.BrameTiaException;
import com.mivetro.brametia.desktop.IBackupProgress;
import com.mivetro.brametia.desktop.IBrameTia;
import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.PropertiesEditor;
import com.mivetro.brametia.properties.PropertiesException;

import java.util.HashSet;
import java.util.Observer;
import java.util.Set;

public class BrameTiaMock implements IBrameTia {
    public String getPropertiesFileName() {
        // Joins the home directory from BrameTiaForm to a fixed file name with a forward slash;
        // nothing checks that the file exists.
        return BrameTiaForm.getUserHomeDirStatic() + "/" + "gmail_backup_properties.xml";
    }

    public IProperties getProperties() {
        // Builds a new anonymous instance on every call. Each getter ignores both key and default,
        // so getInteger("x", 5) returns 10 and getPassword returns the same characters for every
        // key.
        return new IProperties(){
            public String getString(String key, String defaultValue) {
                return "test";
            }

            public Integer getInteger(String key, Integer defaultValue) {
                return 10;
            }

            public Long getLong(String key, Long defaultValue) {
                return new Long(10);
            }

            public Boolean getBoolean(String key, Boolean defaultValue) {
                return true;
            }

            public char[] getPassword(String key, String defaultValue) throws PropertiesException {
                return "pass".toCharArray();
            }

            public boolean contains(String key) {
                // Returns true for any key even though keySet is always empty, so callers that
                // check contains before reading always take the present-value path.
                return true;
            }

            @SuppressWarnings("unchecked")
            public Set keySet() {
                return new HashSet();
            }

            public PropertiesEditor edit() throws PropertiesException {
                // Every put and remove returns the same editor and stores nothing, and commit does
                // nothing, so values written here are never read back.
                return new PropertiesEditor(){

                    public PropertiesEditor putString(String key, String value) {
                        return this;
                    }

                    public PropertiesEditor putInteger(String key, Integer value) {
                        return this;
                    }

                    public PropertiesEditor putLong(String key, Long value) {
                        return this;
                    }

                    public PropertiesEditor putBoolean(String key, Boolean value) {
                        return this;
                    }

                    public PropertiesEditor putPassword(String key, char[] password) throws PropertiesException {
                        return this;
                    }

                    public PropertiesEditor remove(String key) {
                        return this;
                    }

                    public void commit() throws PropertiesException {
                    }

                    public PropertiesEditor putSecretString(String key, String value) {
                        return this;
                    }
                };
            }

            public String getSecretString(String key) {
                return "mysecretkey";
            }

            public void remove(String key) {
                // The only member of these properties that throws; callers that remove keys fail
                // here.
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    public IBackupProgress createBackupProgress() {
        // Returns a fresh no-op progress object on each call; getBackupProgress below does not
        // return it.
        return new BackupProgressMock();
    }

    public IBackupProgress getBackupProgress() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addObserver(Observer observer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void deleteObserver(Observer observer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void init() throws BrameTiaException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int start() throws BrameTiaException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void showPaypalBuyNowPage() {
    }

    public void putSecretString(String key, String value) throws PropertiesException {
    }

    public String getSecretString(String key) {
        return "mysecretstring";
    }

    public void handleException(Exception e, Class sourceClass, String messageToUser) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isRegistered(String email) {
       // Reports every address as unregistered.
       return false;
    }

}
