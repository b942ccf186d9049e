/*
 * Runs a resumable mailbox backup over IMAPS, reporting progress to Observer listeners as
 * ObserverData events. The constructor loads the settings file, per-folder progress and the backup
 * flag name, and init opens the Store; start must come after init. start then refreshes and
 * persists the folder list, walks each folder, and backs up the messages a subclass selects. It
 * tags each message with a user flag and saves the folder's progress after each message, so an
 * interrupted run can resume. Subclasses supply counting, selection, acceptance and the actual
 * backup of each message.
 */
package com.mivetro.brametia.desktop;

import com.jalsario.auth.Access;
import com.jalsario.auth.LicenseServerComm;
import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.PropertiesException;
import com.mivetro.brametia.properties.desktop.PropertiesImpl;
import com.mivetro.brametia.properties.desktop.PropertiesManager;
import com.sun.mail.imap.IMAPMessage;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.SortedMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.swing.JOptionPane;

public abstract class BrameTia extends Observable implements IBrameTia{

	public static final String gmailImapsHost = "imap.gmail.com";
	public static final int gmailImapsPort = 993;
	public static final String gmailSmtpsHost = "smtp.gmail.com";
	public static final int gmailSmtpsPort = 465;
	/**
	 * Retry backoff for a dropped folder connection: 60000 ms, doubled after each retry, with a
	 * cap of 64 minutes. Traced through start, the waits are 1, 2, 4, 8, 16, 32 and 64 minutes. On
	 * the eighth failure the wait would be 128 minutes, which exceeds the cap, so the run gives up
	 * on that folder.
	 */
	public final static long initialSleepDuration=1000*60;
	public final static int sleepDurationMultiplicationFactor = 2;
	public final static long maxSleepDuration = 1000*60*64;

	/**
	 * Computed at class load time, so loading the class already creates the gbackup directory
	 * under the user's home if it is missing.
	 */
	public static final String propertiesFileName = getUserHomeDirStatic()+"/"+"gmail_backup_properties.xml";

	IProperties properties;

	private IBackupProgress mBackupProgress;

	protected Session session = null;
	protected Store store = null;

	protected String username = null;
	protected String password = null;

	/**
	 * The constructor overwrites this from "bulk_number", defaulting to 999999999. start stops
	 * once messageCount reaches it, unless backupType is "backup_to_card".
	 */
	protected int maxMessageCount = 0;
	/**
	 * Incremented once per accepted and backed-up message and returned by start. It drives both
	 * the maxMessageCount limit and the check against the 200-message light-edition limit.
	 */
	protected int messageCount = 0;

	protected String backupDestination;

	protected String subjectPrefix = "Backup: ";

	protected String backupText = "";

	/**
	 * Keyed by full folder name, so start visits folders in sorted name order. The constructor
	 * fills it from saved BackupProgress.
	 */
	protected SortedMap<String, IFolderBackupProgress> foldersList;

	protected String backupType;

	private String[] flagSuffixes;

	private String currentSuffix;

	/**
	 * Name of the IMAP user flag set on each backed-up message: "backup_flag" followed by the
	 * current suffix.
	 */
	private String currentBackupFlag;

	/**
	 * Getters and setters
	 * 
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getUsername()
	{
		return username;
	}


	public void setPassword(String password) 
	{
		this.password = password;
	}

	public void setBackupDestination(String backupDestination)
	{
		this.backupDestination = backupDestination;
	}

	public String getBackupDestination()
	{
		return this.backupDestination;
	}

	public void setSubjectPrefix(String subjectPrefix)
	{
		this.subjectPrefix = subjectPrefix;
	}

	public String getSubjectPrefix()
	{
		return this.subjectPrefix;
	}

	public void setMaxMessageCount(int maxMessageCount)
	{
		this.maxMessageCount = maxMessageCount;
	}

	public int getMaxMessageCount() {
		return maxMessageCount;
	}

	public void setFoldersList(SortedMap<String, IFolderBackupProgress> foldersList) {
		this.foldersList = foldersList;
	}
	public SortedMap<String, IFolderBackupProgress> getFoldersList() {
		return foldersList;
	}
	public IProperties getProperties()
	{
		return properties;
	}
	public void setProperties(IProperties properties)
	{
		this.properties = properties;
	}


	/**
	 * Helper methods
	 * 
	 */	
	protected Date getStartDate() throws ParseException {
		String sDate = properties.getString("harddisk_backup_start_date", null);
		if (sDate == null || sDate.length() ==0) {
			return null;
		}
		
		String format = properties.getString("date_format_string", null);
		if (format == null) {
			return DateFormat.getDateInstance(DateFormat.SHORT).parse(sDate);
		}
		else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			return dateFormat.parse(sDate);
		}		
	}
	protected Date getEndDate() throws ParseException {
		String sDate = properties.getString("harddisk_backup_end_date", null);
		if (sDate == null || sDate.length() ==0) {
			return null;
		}
		
		String format = properties.getString("date_format_string", null);
		if (format == null) {
			return DateFormat.getDateInstance(DateFormat.SHORT).parse(sDate);
		}
		else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			return dateFormat.parse(sDate);
		}		
	}

	/**
	 * Walks the folder tree depth first, creating or updating a progress entry for each named
	 * folder and notifying observers at the start and end of each visit. It only adds or updates
	 * entries. Removing entries for folders that no longer exist is left to cleanFolderList.
	 */
	public void updateFoldersList (Folder folder, SortedMap<String, IFolderBackupProgress> foldersList) throws MessagingException
	{		
		Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "updateFoldersList {0}", folder.getFullName());
		setChanged();
		notifyObservers(new ObserverData(ObserverData.Type.MESSAGE, "", new Date(), "Updating folder list: " + folder.getFullName(), null));
		String folderFullName = folder.getFullName();
		// The return comes before the recursion below, so no folder under "[Gmail]" is visited
		// through this path either.
		if ("[Gmail]".equals(folderFullName)) 
		{
			return;
		}
		// The default folder has an empty full name, so it gets no entry, but its subfolders are
		// still listed and visited.
		if (folderFullName != null && folderFullName.length() >0)
		{
			IFolderBackupProgress fb;
			if (foldersList.containsKey(folderFullName))
			{
				fb = foldersList.get(folderFullName);
			}
			else
			{
				fb = new FolderBackupProgress();
				fb.setFolderFullName(folderFullName);				
				foldersList.put(folderFullName, fb);
			}
			try 
			{
				fb.setMessageCount(getMessageTotalCount(folder));					 

				// If the folder now holds no more messages than were recorded as backed up (for
				// example 40 now, 55 recorded), the recorded position is lowered to 40. The last
				// backup date becomes the configured end date, or null if that date cannot be
				// parsed.
				if (fb.getMessageCount() <= fb.getLastBackedupMessage()) {
					fb.setLastBackedupMessage(fb.getMessageCount());
					try {
						fb.setLastBackupDate(getEndDate());
					} catch (ParseException ex) {
						Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
						fb.setLastBackupDate(null);
					}
				}
			}
			catch (MessagingException e)
			{
				Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, e);
			}			
		}
		Folder[] list = folder.list();
		for (Folder subfolder: list)
		{
			updateFoldersList(subfolder, foldersList);
		}
		setChanged();
		notifyObservers(new ObserverData(ObserverData.Type.MESSAGE, "", new Date(), "Done updating", null));
	}

	/**
	 * Writes every folder's progress into properties through each entry's own save method.
	 */
	public void saveFolderList(SortedMap<String, IFolderBackupProgress> foldersList) throws BrameTiaException
	{
		Iterator<String> i = foldersList.keySet().iterator();
		while (i.hasNext())
		{
			String key = i.next();
			IFolderBackupProgress fb = foldersList.get(key);
			fb.save(properties);
		}		
	}

	public void cleanFolderList(Store store, SortedMap<String, IFolderBackupProgress> foldersList) throws MessagingException, BrameTiaException
	{			
		Iterator<String> i = foldersList.keySet().iterator();
		while (i.hasNext())
		{
			String key = i.next();
			Folder folder = store.getFolder(key);

			if (!folder.exists()) {
				if (folder.isOpen())
					folder.close(false);
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the key set. The stored progress for that folder is then deleted from
				// properties as well.
				i.remove();
				
				FolderBackupProgress.remove(key, properties);
			}
		}
	}

	protected abstract int getMessageTotalCount(Folder folder) throws MessagingException;
	protected abstract Message [] getMessagesToBackup(Folder folder) throws MessagingException;
	public abstract void backupMessage(Message message) throws IOException, MessagingException;
	public abstract boolean acceptMessage(Message message) throws BrameTiaException;

	/**
	 * Must run before start, which uses the Store opened here. It reloads username and password
	 * from properties, overwriting any values set earlier through the setters. A failure to read
	 * the password is only logged, and password keeps its previous value.
	 */
	public void init() throws BrameTiaException
	{
		Properties props = new Properties();

		props.put("mail.debug", "false");
		props.put("mail.imaps.host", gmailImapsHost);
		props.put("mail.imaps.port", String.valueOf(gmailImapsPort));

		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", gmailSmtpsHost);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port",  String.valueOf(gmailSmtpsPort));

		username = properties.getString("gmail", "");
		try {
			password = new String(properties.getPassword("gmail_pass",""));
		} catch (Exception ex) {
			Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
		}

		props.put("mail.smtp.ssl.enable", "true");

		// Registers JavaMail content handlers for these MIME types in the default command map, so
		// message content of those types can be turned into Java objects.
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);
		
		// The authenticator reads the username and password fields each time credentials are
		// requested, not when the session is created.
		session = Session.getInstance(props,
				new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		try {
			store = session.getStore("imaps");
			// A connection or login failure is wrapped as BrameTiaException, and store stays
			// unconnected.
			store.connect();
		} catch (MessagingException ex) {
			Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
			throw new BrameTiaException(ex.getMessage());
		}
	}
	
	protected void onStart() throws BrameTiaException {}	
	protected void onFinish() throws BrameTiaException {}


	/**
	 * Performs one backup run and returns messageCount. "backup_started" is set true first and
	 * reset to false in the finally block, even on failure. onFinish runs only when the run ends
	 * without an exception.
	 */
	public int start() throws BrameTiaException, BrameTiaLightEditionException
	{			
		try {
			properties.edit().putBoolean("backup_started", true).commit();
		} catch (PropertiesException ex) {
			Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
			throw new BrameTiaException(ex.getMessage());
		}

		Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "Backup started");

		onStart();

		try 
		{	

			// Order matters here. The first call refreshes counts from the server, the second
			// drops vanished folders, and the third persists the result. Only then is shared
			// progress reloaded and observers told to reload their folder list.
			updateFoldersList(store.getDefaultFolder(), foldersList);
			cleanFolderList(store, foldersList);
			saveFolderList(foldersList);
			mBackupProgress.load(properties);
			// notify to reload the folder list
			setChanged();
			notifyObservers(new ObserverData(ObserverData.Type.RESET_NEEDED, null, null, null, null));

			boolean userStop = false;
			// Iterates over a copy of the keys because the body may remove entries from
			// foldersList.
			for (String folderName: new ArrayList<String>(foldersList.keySet()))
			{
				Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "Working on folder: {0}", folderName);
				Folder folder = store.getFolder(folderName);

				Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "backing up folder {0}", folder.getFullName());
				if (!folder.exists()) {
					if (folder.isOpen())
						folder.close(false);
					foldersList.remove(folderName);
					FolderBackupProgress.remove(folderName, properties);
					continue;
				}
				try  
				{
					folder.open(Folder.READ_WRITE);
					int messageCountInFolder = getMessageTotalCount(folder);
					if (messageCountInFolder == 0)
					{
						Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "0 messages in folder {0}", folder.getFullName());
						// The folder is still open at this point. The finally block below closes
						// it.
						continue;
					}
					IFolderBackupProgress folderBackupProgress = foldersList.get(folderName);
					int i=0;
					Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "num messages in folder: {0}", folder.getFullName());
					Message [] messages = getMessagesToBackup(folder);							
					int messagesLeft = messages == null? 0 : messages.length;
					// Messages not returned for backup are counted as already done. For example,
					// with 100 in the folder and 30 returned, this is 70, and backing up index 0
					// records position 71.
					int messagesBackedUp = messageCountInFolder - messagesLeft;
					Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "num messages found: {0}", messages == null? 0 : messages.length );
					while (i < messagesLeft && (messageCount < maxMessageCount || "backup_to_card".equals(backupType)))
					{			
						// The stop request is read from properties before each message, so another
						// part of the program can end the run between messages.
						if (properties.getBoolean("backup_service_user_stop", false) == false) {
							Message message = messages[i];
							((IMAPMessage)message).setPeek(true);
							setChanged();	
							// Each message starts with a fresh backoff. The labelled loop repeats
							// the same message after a reconnect and exits with break once it is
							// handled.
							long sleepDuration = initialSleepDuration;
							loop: 
							while (true) {
								try {
									// REBACKUP
									if (properties.getBoolean("allowrebackup", false)) {
										// remove all backup flags
										Flags newFlag = new Flags();
										// With re-backup enabled, every existing flag starting
										// with "backup_flag" is cleared first. This happens before
										// acceptMessage looks at the message.
										boolean bRemoved = false;
										for (String flag: message.getFlags().getUserFlags()) {
											if (flag.startsWith("backup_flag")) {
												newFlag.add(flag);
												bRemoved = true;
											}
										}
										if (bRemoved) {
											message.setFlags(newFlag, false);
										}

									}
									
									if (acceptMessage(message)) {
										backupMessage(message);
										Flags newFlags = new Flags();
										// Adds the user flag for the current suffix. Progress is
										// saved right after, so a crash loses at most this
										// message's position.
										newFlags.add(getBackupFlag());
										message.setFlags(newFlags, true);
										folderBackupProgress.setLastBackedupMessage(messagesBackedUp+ i+1);
										folderBackupProgress.setLastBackupDate(message.getReceivedDate());
										folderBackupProgress.save(properties);												
										messageCount++;
										// Once more than 200 messages are backed up in this
										// instance, the run aborts with
										// BrameTiaLightEditionException unless the stored serial
										// matches the configured address.
										if (messageCount > 200) {
											if (!isRegistered(properties.getString("gmail", "nomail")))
												throw new BrameTiaLightEditionException();
										}
										Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "backed up mail: [{0}] - {1} / {2} / {3}", new Object[]{messageCount, message.getSubject(), message.getReceivedDate(), message.getFolder().getFullName()});
									}
									else {
										Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "skipped mail: [{0}] - {1} / {2} / {3}", new Object[]{messageCount, message.getSubject(), 
											message.getReceivedDate(), message.getFolder().getFullName()});
									}

									break loop;
								}
								catch (IOException ex)
								{
									Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
									throw new BrameTiaException(ex);
								}
								catch (FolderClosedException ex) {
									// use exception handling so that if there are many messages to be sync'ed, we try again
									Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, "Connection to the gmail server was interrupted.");
									Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
									// When the wait is over the cap, the FolderClosedException is
									// rethrown. It is a MessagingException, so the per-folder
									// handler below logs it and the loop moves on to the next
									// folder.
									if (sleepDuration > maxSleepDuration) {										
										Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, "Giving up.");
										Notifier.show("Giving up. Possible too many messages to process at once. Please retry later.");
										setChanged();	
										notifyObservers(new ObserverData(ObserverData.Type.MESSAGE, null, null, "Giving up. Possible too many messages to process at once. Please retry later.", null));
										throw ex;
									}
									Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, "Retry in {0} ms.", sleepDuration);
									setChanged();	
									notifyObservers(new ObserverData(ObserverData.Type.MESSAGE, null, null, "Connection to the server was interrupted. Retry in " + (sleepDuration/(60 * 1000)) + " mins", null));
									// An interrupt here ends the whole run as a BrameTiaException.
									// A failure of the reopen below goes to the per-folder
									// MessagingException handler.
									Thread.sleep(sleepDuration);
									sleepDuration *= sleepDurationMultiplicationFactor;
									folder.open(Folder.READ_WRITE);									
								}
							}
							i++;
						} else {
							Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "user asked to stop the backup");
							userStop = true;
							break;
						}
					}
					folder.close(false);
					// The limit check sits after the folder is closed. Reaching the limit ends the
					// folder loop as well as the current folder.
					if (messageCount >= maxMessageCount && !"backup_to_card".equals(backupType)) {
						Logger.getLogger(BrameTia.class.getName()).log(Level.INFO, "Max message number: {0} reached", maxMessageCount);
						break;
					}
					if (userStop)
						break;						
				}
				catch (MessagingException e) {
					// Folder-level messaging errors are logged and the run continues with the next
					// folder.
					Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, e);
				}
				catch (InterruptedException e)
				{
					Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, e);
					throw new BrameTiaException(e.getMessage());
				}
				finally 
				{
					// Covers exits through continue, break and exceptions, so no folder is left
					// open.
					if (folder.isOpen())
					{
						try {
							folder.close(false);
						} catch (MessagingException ex) {
							Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
							throw new BrameTiaException(ex.getMessage());
						}
					}
				}
			}
			setChanged();
			notifyObservers(new ObserverData(ObserverData.Type.MESSAGE, null, null, userStop? "Backup interrupted by user" : "Backup finished", null));
		}
		catch (MessagingException e)
		{
			Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, e);
			throw new BrameTiaException(e.getMessage());
		} 
		finally
		{
			try {
				// Runs even when the run is aborted, so "backup_started" does not stay true. A
				// failure to write it replaces any exception already in flight.
				properties.edit().putBoolean("backup_started", false).commit();
			} catch (PropertiesException ex) {
				Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
				throw new BrameTiaException(ex.getMessage());
			}
		}
		onFinish();
		return messageCount;
	}

	public String getBackupFlag() {
		return this.currentBackupFlag;
	}


	/**
	 * Event sent to observers. MESSAGE carries status text in label, RESET_NEEDED asks listeners
	 * to reload the folder list, and MAIL is the default type.
	 */
	public static class ObserverData
	{
		public enum Type {MAIL, MESSAGE, RESET_NEEDED};
		public String mailSubject;
		public Date mailReceiveDate;
		public String label;
		public String filePath;
		public Type type = Type.MAIL;


		public ObserverData(Type type, String mailSubject, Date mailReceiveDate, String label, String filePath)
		{
			this.mailSubject = mailSubject;
			this.mailReceiveDate = mailReceiveDate;
			this.label = label;
			this.type = type;
			this.filePath = filePath;
		}

	}

	/**
	 * Loads the settings file and reads credentials, destination, message limit and the saved
	 * per-folder progress. It then picks the backup flag name for this instance.
	 */
	public BrameTia() throws PropertiesException  
	{		
		Logger.getLogger(getClass().getName()).log(Level.FINE, "BrameTia ctor");
		mBackupProgress = new BackupProgress();
		backupType = "harddisk_backup_file_path";
		this.properties = loadProperties();		

		username = properties.getString("gmail", "");
		try {
			password = new String(properties.getPassword("gmail_pass",""));
		} catch (Exception ex) {
			Logger.getLogger(BrameTia.class.getName()).log(Level.SEVERE, null, ex);
		}
		BackupProgress bp = new BackupProgress();
		bp.load(properties);
		this.foldersList = bp.progress;

		backupDestination = properties.getString("dest_email", "");
		maxMessageCount = properties.getInteger("bulk_number", 999999999);

		// REBACKUP
		// retrieve history of flags
		String flag_history = properties.getString("backup_flag_history", "_" + "1");
		flagSuffixes = flag_history.split(";");
		currentSuffix = flagSuffixes[flagSuffixes.length-1];			
		// add a new one if allow rebackup
		if (properties.getBoolean("allowrebackup", false)) {
			// With re-backup on, each new instance appends a fresh millisecond-time suffix and
			// saves the history, so earlier flags no longer match the current one.
			currentSuffix = "_" + new Date().getTime();
			flag_history += ";"+currentSuffix;
			properties.edit().putString("backup_flag_history", flag_history).commit();
		}			
		currentBackupFlag = "backup_flag"+currentSuffix;
	}

	public String getPropertiesFileName() {
		return propertiesFileName;
	}

	private IProperties loadProperties() throws PropertiesException
	{
		Logger.getLogger(getClass().getName()).log(Level.FINE, "Loading properties file: " + propertiesFileName);
		properties = new PropertiesImpl(propertiesFileName);
		Logger.getLogger(getClass().getName()).log(Level.FINE, "Finished loading properties file: " + propertiesFileName);
		return properties;
	}

	@Override
	public IBackupProgress createBackupProgress() {		
		return new BackupProgress();
	}

	@Override
	public IBackupProgress getBackupProgress() {
		return mBackupProgress;
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
	}

	/**
	 * Queries the license server. When the check itself fails, it shows a modal dialog and still
	 * returns the result.
	 */
	public Access checkLicense(String email) {
		Access access = LicenseServerComm.checkLicense(email);
		if (access.getType() == Access.Type.NOT_ALLOWED_FAILED_CHECK) {
			JOptionPane.showMessageDialog(null, "Failed to check license for " + email + " please check your internet connectivity and if this issue continue please contact us at support@backup-vendor.example");
		}
		return access;
	}

	/**
	 * run shows the dialog on whichever thread calls it. show instead posts the dialog to the
	 * Swing event thread and returns at once, so the backup thread is not blocked.
	 */
	public static class Notifier implements Runnable {
		String message;
		public Notifier(String message) {
			this.message = message;
		}
		public void run() {
			JOptionPane.showMessageDialog(null, message);
		}

		public static void show(String message) {
			EventQueue.invokeLater(new Runnable(){
				@Override
				public void run() {
					JOptionPane.showMessageDialog(null, message);
				}
			});
		}
	};
	
	/**
	 * Creates only the last directory level when it is missing, and returns the same path whether
	 * or not mkdir succeeds.
	 */
	public static String getUserHomeDirStatic() {
		File dir = new File(System.getProperty("user.home") + "/" + "gbackup");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return System.getProperty("user.home") + "/" + "gbackup";
	}

	public void putSecretString(String key, String value) throws PropertiesException {
		PropertiesManager.getInstance().putSecretProperties(properties, key, value);
	}
	 
	public String getSecretString(String key) {
		return PropertiesManager.getInstance().getSecretString(properties, key);
	}
	
	/**
	 * Logs with the user message when given, otherwise with the exception's own message. A dialog
	 * appears only when messageToUser is non-null.
	 */
	public void handleException(Exception e, Class sourceClass, String messageToUser) {
		Logger.getLogger(sourceClass.getName()).log(Level.SEVERE, messageToUser != null? messageToUser : e.getMessage(), e);
		if (messageToUser != null) {
			JOptionPane.showMessageDialog(null, messageToUser);
		}
	}
	
	/**
	 * Looks up the secret string stored under the serial number key, falling back to the key
	 * "null" when no serial is stored. Registration holds only when that value equals email, so a
	 * null email or a missing entry yields false.
	 */
	public boolean isRegistered(String email) {
		boolean status = false;
		
		String serialKey = getProperties().getString("serial_number", "null");
		String decryptedEmail = getProperties().getSecretString(serialKey);
		status = email != null && decryptedEmail != null && decryptedEmail.equals(email); 
		
		return status;
	}
}
