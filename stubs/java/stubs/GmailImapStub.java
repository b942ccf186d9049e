/*
 * Stand-in for Gmail's IMAP server (imap.gmail.com:993), which can't be reached here. GreenMail
 * serves IMAPS on 127.0.0.1:993 with one account whose login is the full address; stubs/hosts
 * points imap.gmail.com at this machine, and the program trusts GreenMail's greenmail.p12.
 * Run by itself (stubs/run) it holds a few sample messages in INBOX, in the label "Work" and
 * under [Gmail].
 */
package stubs;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class GmailImapStub {

    public static final String ACCOUNT = "tester@gmail.com";
    public static final String PASSWORD = "secret";

    private final GreenMail greenMail = new GreenMail(new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS));
    private final GreenMailUser user;

    public GmailImapStub() {
        greenMail.start();
        user = greenMail.setUser(ACCOUNT, ACCOUNT, PASSWORD);
    }

    /**
     * Stores a message in the folder (created when missing, "." separates levels) with the given
     * received date.
     */
    public void addMessage(String folderName, String subject, String text, Date received) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom("sender@example.com");
        message.setRecipients(Message.RecipientType.TO, ACCOUNT);
        message.setSubject(subject);
        message.setText(text);
        message.setSentDate(received);
        message.saveChanges();
        ImapHostManager manager = greenMail.getManagers().getImapHostManager();
        MailFolder folder = manager.getFolder(user, folderName);
        if (folder == null) {
            folder = manager.createMailbox(user, folderName);
        }
        folder.appendMessage(message, new Flags(), received);
    }

    /**
     * INBOX gets four messages (two with one subject, one with characters a file name can't hold),
     * "Work" one and "[Gmail].All Mail" one, received in 2024 on the days their text names.
     */
    public void addSamples() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        addMessage("INBOX", "Welcome", "received 2024-01-10", day.parse("2024-01-10 09:00"));
        addMessage("INBOX", "Re: <agenda>", "received 2024-02-15", day.parse("2024-02-15 09:00"));
        addMessage("INBOX", "Weekly report", "received 2024-03-20", day.parse("2024-03-20 09:00"));
        addMessage("INBOX", "Weekly report", "received 2024-03-27", day.parse("2024-03-27 09:00"));
        addMessage("Work", "Invoice 42", "received 2024-02-20", day.parse("2024-02-20 09:00"));
        addMessage("[Gmail].All Mail", "Archived", "received 2024-02-25", day.parse("2024-02-25 09:00"));
    }

    public void stop() {
        greenMail.stop();
    }

    public static void main(String[] args) throws Exception {
        GmailImapStub stub = new GmailImapStub();
        stub.addSamples();
        System.out.println("Gmail IMAPS stand-in on 127.0.0.1:993, account " + ACCOUNT + " / " + PASSWORD);
    }
}
