/*
 * Contract for overall backup progress: it is loaded from IProperties, reported as a status
 * string, and reset with or without per-folder progress entries.
 */
package com.mivetro.brametia.desktop;

import com.mivetro.brametia.properties.IProperties;

import java.util.Collection;

public interface IBackupProgress {

    void load(IProperties properties);

    String getStatus();

    void reset(IProperties properties, Collection<IFolderBackupProgress> folderBackupProgresses) throws BrameTiaException;

    void reset(IProperties properties) throws BrameTiaException;

}
