/*
 * Contract for the backup engine as the desktop side uses it: access to properties and backup
 * progress, observer registration, init and start of a run, storage of secret strings, error
 * reporting to the user, and a registration check on a serial string.
 */
package com.mivetro.brametia.desktop;

import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.PropertiesException;

import java.util.Observer;

public interface IBrameTia {
    /**
     * getPropertiesFileName is a separate method, so an implementation is not bound to return this
     * name.
     */
    public final static String PROPERTIES_FILE_NAME = "gmail_backup_properties.xml";
    String getPropertiesFileName();

    IProperties getProperties();

    IBackupProgress createBackupProgress();

    IBackupProgress getBackupProgress();

    void addObserver(Observer observer);

    void deleteObserver(Observer observer);

    void init() throws BrameTiaException;

    /**
     * Can throw BrameTiaLightEditionException besides the general backup error.
     */
    int start() throws BrameTiaException, BrameTiaLightEditionException;

    void showPaypalBuyNowPage();

    void putSecretString(String key, String value) throws PropertiesException;
    String getSecretString(String key);

    void handleException(Exception ex, Class sourceClass, String messageToUser);
    
    boolean isRegistered(String sn);
}
