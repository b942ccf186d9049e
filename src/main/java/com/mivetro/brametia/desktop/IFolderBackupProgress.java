/*
 * Per-folder progress record holding the folder full name, the message count, the number of the
 * last backed-up message and the last backup date, written into IProperties by save.
 */
package com.mivetro.brametia.desktop;

import com.mivetro.brametia.properties.IProperties;

import java.util.Date;

public interface IFolderBackupProgress {

    void setFolderFullName(String folderFullName);

    void setMessageCount(int messageCount);

    int getMessageCount();

    void setLastBackedupMessage(int lastBackedupMessage);

    void setLastBackupDate(Date date);

    void save(IProperties properties) throws BrameTiaException;

    Object getLastBackupDate();

    int getLastBackedupMessage();
    
}
