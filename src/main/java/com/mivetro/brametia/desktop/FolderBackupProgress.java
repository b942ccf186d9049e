/*
 * Holds one folder's backup position (total messages, how many are backed up, and when) and maps
 * it to three properties named by a KeyType plus the folder name. save writes all three in a
 * single editor commit, load rebuilds an instance or returns null when the folder was never saved,
 * and remove deletes the three keys. BackupProgress calls load and remove when it scans and resets
 * stored progress.
 */
package com.mivetro.brametia.desktop;

import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.PropertiesEditor;
import com.mivetro.brametia.properties.PropertiesException;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FolderBackupProgress implements IFolderBackupProgress {

    private String folderFullName = null;
    private int messageCount = 0;
    /**
     * Count of messages backed up so far; BackupProgress subtracts it from messageCount to show
     * how many are left.
     */
    private int lastBackedupMessage = 0;
    /**
     * Null means no backup time has been recorded; the time is stored as epoch milliseconds.
     */
    private Date lastBackupDate = null;

    public FolderBackupProgress() {
    }

    public String getFolderFullName() {
        return folderFullName;
    }

    public void setFolderFullName(String folderFullName) {
        this.folderFullName = folderFullName;
    }

    public Date getLastBackupDate() {
        return lastBackupDate;
    }

    public void setLastBackupDate(Date lastBackupDate) {
        this.lastBackupDate = lastBackupDate;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getLastBackedupMessage() {
        return lastBackedupMessage;
    }

    public void setLastBackedupMessage(int lastBackedupMessage) {
        this.lastBackedupMessage = lastBackedupMessage;
    }

    /**
     * Saves the progress to the properties
     */
    public void save(IProperties properties) throws BrameTiaException {
        try {
            PropertiesEditor editor = properties.edit();
            editor.putInteger(getKey(KeyType.KEY_CURRENT, folderFullName), lastBackedupMessage)
                  .putInteger(getKey(KeyType.KEY_TOTAL, folderFullName), messageCount);
            // A null date deletes the stored key instead of writing a value, so a later load reads
            // -1 and restores null.
            if (lastBackupDate == null) {
                editor.remove(getKey(KeyType.KEY_DATE, folderFullName));
            } else {
                editor.putLong(getKey(KeyType.KEY_DATE, folderFullName), lastBackupDate.getTime());
            }
            // Nothing reaches the store until commit. A PropertiesException from any step is
            // logged and rethrown as a BrameTiaException.
            editor.commit();
        } catch (PropertiesException ex) {
            Logger.getLogger(FolderBackupProgress.class.getName()).log(Level.SEVERE, null, ex);
            throw new BrameTiaException(ex.getMessage());
        }
    }


    /**
     * Loads a FolderBackupProgress from properties
     * @return the FolderBackupProgress object, NULL if the folder is not backed up
     */
    public static FolderBackupProgress load(String folderFullName, IProperties properties) {
        // The presence of the KEY_TOTAL entry marks a saved folder; without it the method returns
        // null.
        if (properties.contains(getKey(KeyType.KEY_TOTAL, folderFullName))) {
            FolderBackupProgress folderBackupProgress = new FolderBackupProgress();
            folderBackupProgress.setFolderFullName(folderFullName);
            // When the allowrebackup flag is true, the stored position is ignored and progress
            // restarts at 0, so the whole folder is backed up again.
            if(!properties.getBoolean("allowrebackup", Boolean.FALSE))
                folderBackupProgress.setLastBackedupMessage(properties.getInteger(getKey(KeyType.KEY_CURRENT, folderFullName), 0));
            else
                folderBackupProgress.setLastBackedupMessage(0);
                
            folderBackupProgress.setMessageCount(properties.getInteger(getKey(KeyType.KEY_TOTAL, folderFullName), 0));
            // -1 is the default for a missing date key and is mapped back to a null date.
            long lastBackupTime = properties.getLong(getKey(KeyType.KEY_DATE, folderFullName), -1L);
            if (lastBackupTime == -1) {
                folderBackupProgress.setLastBackupDate(null);
            } else {
                folderBackupProgress.setLastBackupDate(new Date(lastBackupTime));
            }
            return folderBackupProgress;
        }
        return null;
    }

    public static void remove(String folderFullName, IProperties properties) throws BrameTiaException {
        try {
            // All three removals share one editor and a single commit.
            properties.edit()
                    .remove(getKey(KeyType.KEY_CURRENT, folderFullName))
                    .remove(getKey(KeyType.KEY_DATE, folderFullName))
                    .remove(getKey(KeyType.KEY_TOTAL, folderFullName))
                    .commit();
        } catch (PropertiesException ex) {
            Logger.getLogger(FolderBackupProgress.class.getName()).log(Level.SEVERE, null, ex);
            throw new BrameTiaException(ex.getMessage());
        }
    }

    public enum KeyType {

        KEY_CURRENT, // Last backed up message.
             KEY_DATE, // Last backup date.
             KEY_TOTAL // Total message count.

    }

    /**
     * Concatenates with no separator: (KEY_DATE, "Sent") gives "KEY_DATESent". An empty name gives
     * the bare type name, which BackupProgress uses as a key prefix.
     */
    public static String getKey(KeyType key, String folderFullName) {
        return key.name() + folderFullName;
    }
}
