/*
 * Backs up mail to the local disk by writing each accepted message with Message.writeTo as its own
 * .eml file. The files go under a gbackup directory at the configured path, with one subdirectory
 * per folder full name. onStart loads the date range and the rebackup setting into fields that
 * acceptMessage, getMessageTotalCount and getMessagesToBackup read, so it has to run before them.
 * A zip variant uses the same path key; its streams are opened lazily and closed in onFinish.
 */
package com.mivetro.brametia.desktop;

import com.jalsario.desktop.gbackup.common.pref.WinUtils;
import com.mivetro.brametia.properties.PropertiesException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;
import javax.swing.JOptionPane;

public class BrameTiaToHarddisk extends BrameTia {

    /**
     * Both streams stay null until the first backupMessageToZip call opens them; onFinish checks
     * whether zip is null to decide which stream to close.
     */
    private ZipOutputStream zip = null;
    private BufferedOutputStream out = null;
    /**
     * A null bound puts no limit on that side of the range; both are set in onStart.
     */
    private Date startDate = null,  endDate = null;
    private boolean allowRebackup = false;
    /**
     * Buffer size for the zip's underlying stream: 512 * 1024 = 524288 bytes.
     */
    private final int chunkSize = 512*1024;

    public BrameTiaToHarddisk() throws PropertiesException {
    }


    /**
     * Reads the date range and the allowrebackup setting once per run; a date that fails to parse
     * stops the run with a BrameTiaException.
     */
    @Override
    protected void onStart() throws BrameTiaException {
        try {
            startDate = this.getStartDate();
            endDate = this.getEndDate();
            allowRebackup = properties.getBoolean("allowrebackup", false);
            Logger.getLogger(getClass().getName()).log(Level.FINE, "allowBackup: "+allowRebackup);
        } catch (ParseException ex) {
            Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
            throw new BrameTiaException(ex);
        }
    }

    /**
     * finish() before close() writes the zip central directory. When no zip was opened, only the
     * raw stream is closed; when zip is set, closing it closes the raw stream too.
     */
    @Override
    protected void onFinish() throws BrameTiaException {
        if (zip != null) {
            try {
                zip.finish();
                zip.close();
            } catch (IOException ex) {
                Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
                throw new BrameTiaException(ex);
            }
        } else if (out != null) {
            try {
                out.close();
            } catch (IOException ex) {
                Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
                throw new BrameTiaException(ex);
            }
        }
    }

    private String getDirNameToBackupTo() {
        return getDirNameByFilePath(properties.getString(PropertiesKeys.HarddiskBackupFilePathKey, null));
    }

    /**
     * Returns the path in File's string form with "/gbackup" appended, so a configured "backups"
     * gives "backups/gbackup"; message files always go into that subdirectory, never directly into
     * the configured directory.
     */
    private String getDirNameByFilePath(String filePath) {
        return new File(filePath) + "/gbackup";
    }

    /**
     * Zip variant, which backupMessage does not call. It writes each message into one zip file at
     * the configured path, as an entry named folder/subject.eml, numbering repeats as "(1)", "(2)".
     */
    public void backupMessageToZip(Message msg) throws MessagingException, IOException {
        Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "BrameTiaToCard.backupMessage()");

        // Create the ZIP file
        if (zip == null) {
            // Unlike backupMessage, this uses the configured path as the zip file itself rather
            // than as a parent directory; FileOutputStream replaces any existing file at that
            // path.
            out = new BufferedOutputStream(new FileOutputStream(new File(properties.getString(PropertiesKeys.HarddiskBackupFilePathKey, null)).getPath()), chunkSize);
            Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "out: {0}", out);
            zip = new ZipOutputStream(out);
        }

        Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "out: {0}", out);

        // When the subject is null, clearSubject returns null and string concatenation turns it
        // into the text "null", giving folder/null.eml.
        String entryName = msg.getFolder().getFullName() + "/" + clearSubject(msg.getSubject());
        int i = 0;
        boolean alreadyExists;
        Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "entryName: {0}", entryName);
        // ZipOutputStream rejects a repeated entry name with a ZipException. The loop recognises
        // that case by the message text, raises the counter and retries, so a second "Inbox/Hi" is
        // tried as "Inbox/Hi(1).eml"; any other ZipException is rethrown.
        do {
            alreadyExists = false;
            try {
                zip.putNextEntry(new ZipEntry(entryName + (i == 0 ? "" : "(" + i + ")") + ".eml"));

            } catch (ZipException ex) {
                if (ex.getMessage().startsWith("Entry already exists:") || ex.getMessage().toLowerCase().contains("duplicate entry")) {
                    i++;
                    alreadyExists = true;
                } else {
                    // rethrow the exception.
                    throw ex;
                }
            }
        } while(alreadyExists);

        // The message streams straight into the open entry, and closeEntry ends it so the next
        // call starts a fresh entry.
        msg.writeTo(zip);
        zip.closeEntry();
    }

    /**
     * Builds the path from the backup root, the folder full name and the cleaned subject, creates
     * missing directories, picks a free name, notifies observers, and then streams the message
     * into the file.
     */
    @Override
    public void backupMessage(Message message) throws MessagingException, IOException {
        Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "BrameTiaToCard.backupMessage()");

        String folderName = getDirNameToBackupTo() + "/" + message.getFolder().getFullName();
        String fileName = clearSubject(message.getSubject());
        String fileBasePath = folderName + "/" + fileName;
        Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "out: {0}", out);

        // A failed mkdirs is only logged; the FileOutputStream below then throws
        // FileNotFoundException because the directory is missing.
        File folder = new File(folderName);
        if (!folder.exists()) {
            Logger.getLogger(BrameTia.class.getName()).log(Level.FINE, "Creating folder {0}", folderName);
            boolean create = folder.mkdirs();
            if (!create) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed creating folder "+folderName, new Throwable());
            }
        }

        // Numbering starts only when the plain name is taken. With x.eml and x-1.eml present, the
        // loop stops at i = 2 and writes x-2.eml; with no x.eml, i stays 0.
        int i = 0;
        if(new File(getFileName(fileBasePath, ".eml")).exists()){
            //file already exists, find the first free numbered name
            for(i=1;;i++){
                if( new File(getFileName(fileBasePath, "-"+i+".eml")).exists()){
                    continue;
                }
                break;
            }            
        }
        String fileFullPath = getFileName(fileBasePath, (i > 0 ? "-"+i : "")+".eml");

        // Observers are notified before the file is opened, so a notice can go out for a file
        // whose write then fails.
        notifyObservers(new ObserverData(ObserverData.Type.MAIL, message.getSubject(), message.getReceivedDate(), message.getFolder().getFullName(), fileFullPath));

        OutputStream fos = new FileOutputStream(fileFullPath);
        Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "entryName: {0}", fileFullPath);
        // The finally closes the stream even when writeTo throws, so a partly written file is not
        // left open.
        try {
            Logger.getLogger(getClass().getName()).log(Level.FINE, "Writing email to file {0}", fileFullPath);
            message.writeTo(fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Caps the whole string, directory plus name, at 255 characters by cutting the base path while
     * always keeping the suffix. A 260-character base with ".eml" becomes its first 251 characters
     * plus ".eml". The existence probe and the final name use the same suffix, so both are cut at
     * the same point.
     */
    private String getFileName(String basePath, String afterFile){
        String res;
        final int maxFileNameLength = 255;
        if(basePath.length()+afterFile.length()<=maxFileNameLength){
            res = basePath+afterFile;
        }else{
            res = basePath.substring(0, maxFileNameLength-afterFile.length()) + afterFile;
        }
        return res;
    }

    
    /**
     * A message that already carries the backup flag is rejected here whatever allowRebackup says,
     * and both date bounds are inclusive. With startDate at noon, a message received at 11:00
     * makes compareTo return more than zero and is rejected, while one received exactly at noon
     * passes.
     */
    @Override
    public boolean acceptMessage(Message message) throws BrameTiaException {
        try {
            if (message.getFlags() != null && message.getFlags().contains(getBackupFlag())) {
                return false;
            }
            if (startDate != null && startDate.compareTo(message.getReceivedDate()) > 0) {
                return false;
            }
            if (endDate != null && endDate.compareTo(message.getReceivedDate()) < 0) {
                return false;
            }
            Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "Message accepted {0}", message.getSubject());
            return true;
        } catch (MessagingException ex) {
            Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
            throw new BrameTiaException(ex);
        }
    }

    /**
     * Replaces each of \ / : * ? " < > | with a space, so "Re: a/b" becomes "Re  a b"; null is
     * returned unchanged.
     */
    private String clearSubject(String subject) {
        if (subject != null) {
            return subject.replaceAll("\\\\|/|:|\\*|\\?|\"|<|>|\\|", " ");
        }
        return subject;
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }
    
    /**
     * Passes the stored string to WinUtils.startBrowser; if that throws IOException, the error is
     * logged and a dialog is shown.
     */
    public void showPaypalBuyNowPage(){
        String enc_pp="a8f/yBvI+QsH9Ct1tTLu8JrINT2XEfTOujxdHJpKn/E9eMyMmI82b0RINUHnwG9Z58q4zG63EA/5Mz0hX0Y+pwGOch202984y2pcahAjQpNxhsx96XhSNAQlwOOzR54JFusf6cdtSgK0VytNPfBVCIq3aboxLGAubWhnhcgMpwy4EwBJT2ik250AXgnI2rBz+AJycQ5ELGm3JEzHQVusRA20rJ2eE7sWci5/op0EHLLk68WWFIOB3jP5Gr9tCy7poB+RFlI6n+cSPe4eee/BPg4T9DhlVVKA514xo5so7cI=";

        try {
            WinUtils.startBrowser(enc_pp, true);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "Failed opening default browser with paypal");
        }
    }

    /**
     * Joins up to three conditions with AndTerm: no backup flag (only when rebackup is off),
     * received on or after startDate, and received on or before endDate. With rebackup off and
     * only a start date, the term is AndTerm(FlagTerm, GE start). With no condition at all,
     * getMessages returns every message instead of searching.
     */
    private Message[] getMessages(Folder folder, boolean isAllowReBackup, Date startDate, Date endDate) throws MessagingException{
        SearchTerm st = null;
            if (!isAllowReBackup) {
                //we must look only for message without backup flag
                st = new FlagTerm(new Flags(getBackupFlag()), false);
            }
            if (startDate != null) {
                SearchTerm st1 = new ReceivedDateTerm(ReceivedDateTerm.GE, startDate);
                if (st != null) {
                    st = new AndTerm(st, st1);
                } else {
                    st = st1;
                }
            }

            if (endDate != null) {
                SearchTerm st1 = new ReceivedDateTerm(ReceivedDateTerm.LE, endDate);
                if (st != null) {
                    st = new AndTerm(st, st1);
                } else {
                    st = st1;
                }
            }

            Message[] messages;

            //if not any of the search options selected, get all messages
            if (st == null) {
                messages = folder.getMessages();
            } //else use the search
            else {
                messages = folder.search(st);
            }
            return messages;

    }
    @Override
    protected int getMessageTotalCount(Folder folder) throws MessagingException {
        // The folder is opened read-only only if it was closed, and the finally closes it only in
        // that case, with false so nothing is expunged; a folder the caller had open stays open.
        boolean isOpen = folder.isOpen();
        if(!isOpen){
            folder.open(Folder.READ_ONLY);
        }
        int res = 0;
        try {
            // Passing true drops the flag condition, so the count includes messages already backed
            // up and only the date range narrows it.
            Message[] messages = getMessages(folder, true, startDate, endDate);
            res = messages == null ? 0 : messages.length;
        } finally {
            if(!isOpen){
                folder.close(false);
            }
        }
        return res;
    }

    /**
     * Unlike the count, this honours allowRebackup, so when it is off, messages already flagged
     * are left out.
     */
    @Override
    protected Message[] getMessagesToBackup(Folder folder) throws MessagingException{
        return getMessages(folder, allowRebackup, startDate, endDate);
    }    
}
