/*
 * Runs backups through BrameTiaToHarddisk against GmailImapStub's GreenMail IMAPS server, then
 * checks the .eml files under backupPath/gbackup, a zip archive, observer notifications and stored
 * progress. Each test starts a fresh server holding the sample messages and rewrites the settings
 * file. core() then creates the core, stores the fields and registers an observer that collects
 * every notification, and tests call init before start. written() and labels() turn the results
 * into sorted relative paths and message texts for comparison.
 */
package com.mivetro.brametia.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brametia.ui.ProgressForm;
import com.mivetro.brametia.properties.PropertiesEditor;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.GmailImapStub;

/**
 * Backup runs through BrameTiaToHarddisk as BrameTiaForm joins it, against the stand-in for Gmail.
 */
class BackupToHarddiskTest {

    /**
     * JUnit gives each test its own empty folder; the backup root is its gbackup subfolder.
     */
    @TempDir
    Path backupPath;

    GmailImapStub gmail;
    /**
     * Filled by the observer added in core(), in the order the notifications arrive.
     */
    List<BrameTia.ObserverData> notifications = new ArrayList<>();

    @BeforeEach
    void startGmail() throws Exception {
        gmail = new GmailImapStub();
        gmail.addSamples();
        // the settings file as BrameTiaForm.initConfXML writes it
        new File(BrameTia.propertiesFileName).getParentFile().mkdirs();
        // The D: path written here is replaced by backupPath in core() before any backup runs.
        Files.write(new File(BrameTia.propertiesFileName).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
                + "\t<entry key=\"backup_destination\">harddisk</entry>\n\t<entry key=\"gmail\">testmail@gmail.com</entry>\n"
                + "\t<entry key=\"backup_started\">false</entry>\n\t<entry key=\"harddisk_backup_file_path\">D:\\GBackup</entry>\n"
                + "\t<entry key=\"allowrebackup\">false</entry>\n</properties>").getBytes(StandardCharsets.UTF_8));
    }

    @AfterEach
    void stopGmail() {
        // Stops GreenMail after each test so the next startGmail can bind port 993 again.
        gmail.stop();
    }

    /** Creates the core and stores the fields as BrameTiaForm.storeFieldsValues does. */
    IBrameTia core(String password, boolean continuePreviousBackup, String startDate, String endDate) throws Exception {
        BrameTiaFactory.initCore("com.mivetro.brametia.desktop.BrameTiaToHarddisk");
        IBrameTia core = BrameTiaFactory.getCore();
        PropertiesEditor editor = core.getProperties().edit();
        editor.putString("backup_destination", "harddisk");
        editor.putString("gmail", GmailImapStub.ACCOUNT);
        editor.putPassword("gmail_pass", password.toCharArray());
        // allowrebackup holds the inverse of continuePreviousBackup, matching the form's checkbox.
        editor.putString("allowrebackup", String.valueOf(!continuePreviousBackup));
        editor.putString("harddisk_backup_file_path", backupPath.toString());
        // core() passes empty dates, and with them every sample message is backed up, so empty
        // means no limit on that side.
        editor.putString("harddisk_backup_start_date", startDate);
        editor.putString("harddisk_backup_end_date", endDate);
        editor.putString("date_format_string", "yyyy-MM-dd");
        editor.commit();
        // Each notification is cast to ObserverData; any other data type would throw
        // ClassCastException inside the notification.
        core.addObserver((observable, data) -> notifications.add((BrameTia.ObserverData) data));
        return core;
    }

    IBrameTia core() throws Exception {
        return core(GmailImapStub.PASSWORD, true, "", "");
    }

    /**
     * Paths relative to gbackup, sorted as strings so the asserts do not depend on walk order;
     * gives an empty list when no backup has created the folder.
     */
    List<String> written() throws Exception {
        Path root = backupPath.resolve("gbackup");
        if (!Files.exists(root)) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile).map(f -> root.relativize(f).toString()).sorted().collect(Collectors.toList());
        }
    }

    List<String> labels() {
        return notifications.stream().filter(n -> n.type == BrameTia.ObserverData.Type.MESSAGE).map(n -> n.label).collect(Collectors.toList());
    }

    @Test
    void backupWritesEachMessageOfEachFolderOnce() throws Exception {
        IBrameTia core = core();
        core.init();
        core.start();

        // ':', '<' and '>' each become a space, so "Re: <agenda>" is stored as "Re   agenda ". The
        // second "Weekly report" gets "-1", and the [Gmail] message is not written.
        assertEquals(Arrays.asList("INBOX/Re   agenda .eml", "INBOX/Weekly report-1.eml", "INBOX/Weekly report.eml",
                "INBOX/Welcome.eml", "Work/Invoice 42.eml"), written());
        assertTrue(new String(Files.readAllBytes(backupPath.resolve("gbackup/Work/Invoice 42.eml")), StandardCharsets.UTF_8)
                .contains("received 2024-02-20"));
        List<String> paths = notifications.stream().filter(n -> n.type == BrameTia.ObserverData.Type.MAIL)
                .map(n -> backupPath.resolve("gbackup").relativize(new File(n.filePath).toPath()).toString()).sorted().collect(Collectors.toList());
        // Each MAIL notification's filePath names one written file, so the two sorted lists match
        // one to one.
        assertEquals(written(), paths);
        assertEquals("Backup finished", labels().get(labels().size() - 1));

        // Continuing the previous backup, a second start writes nothing new, and there are still 5
        // files.
        core.start();
        assertEquals(5, written().size());
    }

    @Test
    void zipVariantWritesEachMessageAsAnEntryOfTheConfiguredFile() throws Exception {
        BrameTiaToHarddisk core = (BrameTiaToHarddisk) core();
        File archive = backupPath.resolve("gbackup.zip").toFile();
        // Here the configured path is the archive file itself rather than a folder.
        core.getProperties().edit().putString("harddisk_backup_file_path", archive.getPath()).commit();
        core.init();
        Folder inbox = core.store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        for (Message message : inbox.getMessages()) {
            core.backupMessageToZip(message);
        }
        // onFinish completes the archive before ZipFile reads it. Entries keep INBOX order, and
        // the name clash gets "(1)" here instead of the "-1" that plain files get.
        core.onFinish();
        inbox.close(false);

        try (ZipFile zip = new ZipFile(archive)) {
            assertEquals(Arrays.asList("INBOX/Welcome.eml", "INBOX/Re   agenda .eml", "INBOX/Weekly report.eml", "INBOX/Weekly report(1).eml"),
                    zip.stream().map(ZipEntry::getName).collect(Collectors.toList()));
        }
    }

    @Test
    void longSubjectIsCutSoThePathKeeps255Characters() throws Exception {
        // 300 x's make the path longer than 255 characters, so the name is cut until the whole
        // path is exactly 255. The second copy's "-1" takes two more characters, so it keeps two
        // fewer x's: prefix plus k x's plus ".eml", then prefix plus k-2 x's plus "-1.eml".
        String subject = String.join("", Collections.nCopies(300, "x"));
        gmail.addMessage("INBOX", subject, "first", new SimpleDateFormat("yyyy-MM-dd").parse("2024-04-01"));
        gmail.addMessage("INBOX", subject, "second", new SimpleDateFormat("yyyy-MM-dd").parse("2024-04-02"));
        IBrameTia core = core();
        core.init();
        core.start();

        List<String> paths = notifications.stream().filter(n -> n.type == BrameTia.ObserverData.Type.MAIL && n.mailSubject.equals(subject))
                .map(n -> n.filePath).collect(Collectors.toList());
        assertEquals(2, paths.size());
        assertEquals(255, paths.get(0).length());
        assertTrue(paths.get(0).endsWith("xx.eml"));
        assertEquals(255, paths.get(1).length());
        assertTrue(paths.get(1).endsWith("x-1.eml"));
        assertTrue(new File(paths.get(1)).exists());
    }

    @Test
    void progressOfAFolderThatShrankIsClampedToItsCount() throws Exception {
        IBrameTia core = core();
        core.init();
        core.start();
        Store store = Session.getInstance(new Properties()).getStore("imaps");
        store.connect("imap.gmail.com", GmailImapStub.ACCOUNT, GmailImapStub.PASSWORD);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        // DELETED on messages 1 and 2, then close(true) expunges them, so INBOX drops from the 4
        // messages the first run counted to 2 before the second start.
        inbox.setFlags(1, 2, new Flags(Flags.Flag.DELETED), true);
        inbox.close(true);
        store.close();
        core.start();

        IBackupProgress progress = core.createBackupProgress();
        progress.load(core.getProperties());
        // The stored count is held to the folder's 2 messages, with 0 left, instead of the 4
        // backed up earlier.
        assertTrue(progress.getStatus().contains("INBOX: backed up 2 emails until -, 0 emails left to backup"), progress.getStatus());
    }

    @Test
    void rebackupWritesEveryMessageAgain() throws Exception {
        IBrameTia core = core(GmailImapStub.PASSWORD, false, "", "");
        core.init();
        core.start();
        core.start();

        // With allowrebackup true, each start writes all 5 messages again, so two runs give 10
        // files, and the repeats get "-1" names.
        assertEquals(10, written().size());
        assertTrue(written().contains("Work/Invoice 42-1.eml"));
    }

    @Test
    void dateRangeKeepsMessagesReceivedBetweenTheMidnights() throws Exception {
        // Dates are yyyy-MM-dd, the date_format_string that core() stores.
        IBrameTia core = core(GmailImapStub.PASSWORD, true, "2024-02-15", "2024-03-20");
        core.init();
        core.start();

        // 2024-02-15 09:00 is after the start date's midnight, 2024-03-20 09:00 after the end date's
        assertEquals(Arrays.asList("INBOX/Re   agenda .eml", "Work/Invoice 42.eml"), written());
    }

    @Test
    void stopEndsTheRunBeforeTheNextMessage() throws Exception {
        IBrameTia core = core();
        // Setting the flag before start must end the run before any message is written, so the
        // last label is the interruption message.
        core.getProperties().edit().putBoolean("backup_service_user_stop", true).commit();
        core.init();
        core.start();

        assertEquals(new ArrayList<String>(), written());
        assertEquals("Backup interrupted by user", labels().get(labels().size() - 1));
    }

    @Test
    void unregisteredAccountStopsAfterTheTrialLimit() throws Exception {
        // 205 messages in Bulk on top of the samples; the unregistered run writes 201 files and
        // then throws the light-edition exception.
        for (int i = 0; i < 205; i++) {
            gmail.addMessage("Bulk", "Message " + i, "text " + i, new SimpleDateFormat("yyyy-MM-dd").parse("2024-04-01"));
        }
        IBrameTia core = core();
        core.init();

        BrameTiaLightEditionException trial = assertThrows(BrameTiaLightEditionException.class, core::start);
        assertEquals(201, written().size());
        assertTrue(trial.getMessage().startsWith("This is the light edition"));
    }

    @Test
    void wrongPasswordGivesTheLoginFailure() throws Exception {
        IBrameTia core = core("wrong", true, "", "");

        // Login happens in init, so the wrong password fails there, before start.
        BrameTiaException failure = assertThrows(BrameTiaException.class, core::init);
        assertTrue(failure.getMessage().contains("LOGIN failed"), failure.getMessage());
    }

    @Test
    void statusReportsEachFolderAfterABackup() throws Exception {
        IBrameTia core = core();
        // Before any backup, the loaded progress gives an empty status.
        IBackupProgress before = core.createBackupProgress();
        before.load(core.getProperties());
        assertEquals("", before.getStatus());

        core.init();
        core.start();
        IBackupProgress after = core.createBackupProgress();
        after.load(core.getProperties());

        // INBOX reports its newest message, received 2024-03-27 09:00. Folders under [Gmail] do
        // not appear in the status.
        assertTrue(after.getStatus().contains("INBOX: backed up 4 emails until 27 Mar 2024 09:00:00, 0 emails left to backup"), after.getStatus());
        assertTrue(after.getStatus().contains("Work: backed up 1 emails until"), after.getStatus());
        assertFalse(after.getStatus().contains("[Gmail]"));
    }

    @Test
    void progressWindowShowsEachMessage() throws Exception {
        // The long label makes the shown path long enough to be shortened to "/..." plus the
        // backup folder name, and the HTML subject has to be shown escaped.
        gmail.addMessage("A label with a rather long name to make the path longer than seventy characters", "<b>bold</b>",
                "text", new SimpleDateFormat("yyyy-MM-dd").parse("2024-04-01"));
        IBrameTia core = core();
        List<String> shown = new ArrayList<>();
        ProgressForm progressForm = new ProgressForm(core.getProperties());
        JLabel message = find(progressForm.getContentPane(), JLabel.class);
        JProgressBar bar = find(progressForm.getContentPane(), JProgressBar.class);
        // Records the label text at each notification, so the test sees every message the window
        // showed.
        core.addObserver((observable, data) -> shown.add(message.getText()));
        core.addObserver(progressForm);
        core.init();
        core.start();

        assertTrue(shown.stream().anyMatch(text -> text.contains("Subject: &lt;b&gt;bold&lt;/b&gt;")
                && text.endsWith("<br/>/..." + backupPath.getFileName() + "/ b bold  b .eml")), shown.toString());
        assertFalse(bar.isIndeterminate());
        // Six messages are backed up: 4 in INBOX, 1 in Work and 1 in the long label.
        assertEquals(6, bar.getValue());
        progressForm.dispose();
    }

    /**
     * Looks only at the container's direct children, unlike BrameTiaFormTest.all, and throws
     * AssertionError when none matches.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
