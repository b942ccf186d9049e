/*
 * IBackupProgress that ignores its input. load and both reset overloads do nothing and never
 * throw, despite declaring BrameTiaException, and getStatus always returns the same fixed text.
 */
package brametia.ui;

import com.mivetro.brametia.desktop.BrameTiaException;
import com.mivetro.brametia.desktop.IBackupProgress;
import com.mivetro.brametia.desktop.IFolderBackupProgress;
import com.mivetro.brametia.properties.IProperties;

import java.util.Collection;

public class BackupProgressMock implements IBackupProgress {

    public void load(IProperties properties) {
    }

    public String getStatus() {
        return "dummy status";
    }

    public void reset(IProperties properties, Collection<IFolderBackupProgress> folders)
            throws BrameTiaException {
    }

    public void reset(IProperties properties) throws BrameTiaException {
    }
}
