/*
 * Aggregates per-folder backup progress, keyed by full folder name, and persists it through
 * IProperties using FolderBackupProgress's key scheme. load fills the map from every
 * KEY_TOTAL-prefixed property, and getStatus and the cached totals then read from that map.
 * saveFolderProgress writes one entry back, and the reset methods strip stored progress keys, with
 * the second one re-saving a given set of folders afterward.
 */
package com.mivetro.brametia.desktop;

import com.mivetro.brametia.properties.IProperties;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class BackupProgress implements IBackupProgress {

    /**
     * TreeMap keeps the folders sorted by name, so getStatus lists them alphabetically.
     */
    SortedMap<String, IFolderBackupProgress> progress = new TreeMap<String, IFolderBackupProgress>();
    int messagesToBackup = 0;
    int messagesBackedUp = 0;

    /**
     * Each line shows the backed-up count, the last backup time or "-", and the remainder. A
     * folder with 500 messages and 120 backed up shows "380 emails left to backup".
     */
    public String getStatus() {
        StringBuffer sb = new StringBuffer();
        IFolderBackupProgress folderBackupProgress;
        for (String key : progress.keySet()) {
            folderBackupProgress = progress.get(key);
            sb.append(key).append(": ")
              .append("backed up ").append(folderBackupProgress.getLastBackedupMessage()).append(" emails until ")
              .append(folderBackupProgress.getLastBackupDate() == null ? "-" :
                      (new SimpleDateFormat("d MMM yyyy HH:mm:ss")).format(folderBackupProgress.getLastBackupDate()))
              .append(", ")
              .append(folderBackupProgress.getMessageCount() - folderBackupProgress.getLastBackedupMessage())
              .append(" emails left to backup")
              .append("\n");
        }
        return sb.toString();
    }

    /**
     * Recomputes both totals from scratch by summing messageCount and lastBackedupMessage over all
     * folders; the two getters below call it lazily.
     */
    public void countMessages() {
        this.messagesToBackup = 0;
        this.messagesBackedUp = 0;
        IFolderBackupProgress folderBackupProgress;
        for (String key : progress.keySet()) {
            folderBackupProgress = progress.get(key);
            messagesToBackup += folderBackupProgress.getMessageCount();
            messagesBackedUp += folderBackupProgress.getLastBackedupMessage();
        }
    }

    public int getMessagesToBackup() {
        // Zero doubles as "not yet counted", so a real total of 0 triggers a recount on every
        // call, while a non-zero total stays cached until countMessages is called again.
        if (messagesToBackup == 0) {
            countMessages();
        }
        return messagesToBackup;
    }

    public int getMessagesBackedup() {
        if (messagesBackedUp == 0) {
            countMessages();
        }
        return messagesBackedUp;
    }

    /**
     * Saves the progress of a folder.
     */
    public void saveFolderProgress(String folderFullName, IProperties properties) throws BrameTiaException {
        // The folder must already be in the map, for example through load; otherwise get returns
        // null and the save call fails.
        IFolderBackupProgress folderBackupProgress = progress.get(folderFullName);
        folderBackupProgress.save(properties);
    }

    /**
     * Loads the progress of a folder.
     * Does not add the folder to backup progress!
     */
    public FolderBackupProgress loadFolderProgress(String folderFullName, IProperties properties) {
        return FolderBackupProgress.load(folderFullName, properties);
    }

    public void load(IProperties properties) {
        // find all KEY_TOTAL
        String keyPrefix = FolderBackupProgress.getKey(FolderBackupProgress.KeyType.KEY_TOTAL, "");
        for (Object keyObject : properties.keySet()) {
            String key = (String) keyObject;
            if (key.startsWith(keyPrefix)) {
                String folderFullName = key.substring(keyPrefix.length());
                progress.put(folderFullName, loadFolderProgress(folderFullName, properties));
            }
        }
    }

    public void reset(IProperties properties) throws BrameTiaException {
        // Iterates over an array copy of the keys so that removing entries does not disturb the
        // iteration.
        for (String key : (String[]) properties.keySet().toArray(new String[0])) {
            // The match is a case-insensitive substring test, so a key containing a type name such
            // as key_total anywhere is removed, not only keys that start with it.
            if (key.toLowerCase().contains(FolderBackupProgress.KeyType.KEY_CURRENT.name().toLowerCase())) {
                properties.remove(key);
            }
            if (key.toLowerCase().contains(FolderBackupProgress.KeyType.KEY_DATE.name().toLowerCase())) {
                properties.remove(key);
            }
            if (key.toLowerCase().contains(FolderBackupProgress.KeyType.KEY_TOTAL.name().toLowerCase())) {
                properties.remove(key);
            }
        }

        // The second pass collects folder names from any KEY_TOTAL-prefixed keys still present and
        // removes all three keys for each of those folders.
        Set<String> folders = new HashSet<String>();
        String keyPrefix = FolderBackupProgress.getKey(FolderBackupProgress.KeyType.KEY_TOTAL, "");
        for (Object keyObject : properties.keySet()) {
            String key = (String) keyObject;
            if (key.startsWith(keyPrefix)) {
                String folderFullName = key.substring(keyPrefix.length());
                folders.add(folderFullName);
            }
        }
        for (String folder : folders) {
            FolderBackupProgress.remove(folder, properties);
        }
    }

    public void reset(IProperties properties, Collection<IFolderBackupProgress> folders) throws BrameTiaException {
        // Clears all stored progress first and then writes each given folder back, so only these
        // folders remain recorded.
        reset(properties);
        for (IFolderBackupProgress folderProgress : folders) {
            folderProgress.save(properties);
        }
    }

    public IFolderBackupProgress getFolderBackupProgress(String fullFolderName) {
        return progress.get(fullFolderName);
    }
}
