/*
 * Builds and runs the desktop window for a mail backup tool. It is a three-tab Swing frame whose
 * fields mirror keys in a properties store owned by the core object that BrameTiaFactory supplies.
 * Startup follows a fixed order: write a default XML settings file under the user's gbackup folder
 * if it is missing, build the widgets, obtain the core, load the stored values into the fields,
 * then show the license state. Nearly every focus-lost and button handler writes the whole form
 * back through storeFieldsValues, so the store always holds a complete snapshot rather than single
 * edits. A harddisk backup runs on a one-shot timer thread, with a fresh ProgressForm registered
 * as the core's observer and a "backup_service_user_stop" flag in the properties that the Stop
 * button sets.
 */
package brametia.ui;

import com.mivetro.brametia.desktop.BrameTia.Notifier;
import com.mivetro.brametia.desktop.BrameTiaException;
import com.mivetro.brametia.desktop.BrameTiaFactory;
import com.mivetro.brametia.desktop.IBackupProgress;
import com.mivetro.brametia.desktop.IBrameTia;
import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.PropertiesEditor;
import com.mivetro.brametia.properties.PropertiesException;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Main application frame. It contains no backup logic itself: each action is delegated to the
 * static core, and the widgets are kept in step with core.getProperties() through loadFieldsValues
 * and storeFieldsValues.
 */
public class BrameTiaForm extends javax.swing.JFrame {
   /**
    * Appended to the title right after initComponents, so a base title "T" becomes "T v. 0.3".
    */
   static final String version="0.3";

   /**
    * Static, so every instance and the static helpers share one core. It stays null until initCore
    * runs, and nearly every handler dereferences it, so no handler may be wired to fire before the
    * constructor has passed initCore.
    */
   private static IBrameTia core;

   /**
    * Package-visible and replaced rather than reused: createProgressForm disposes the previous
    * form and builds a new one before each harddisk backup. The Show progress button and backup()
    * both use whatever instance is current.
    */
   ProgressForm progressForm;
   private javax.swing.JButton btnKey;
   private javax.swing.JButton jButtonAutomaticBackup;
   private javax.swing.JButton jButtonBackupNow;
   private javax.swing.JButton jButtonBackupToHarddisk;
   private javax.swing.JButton jButtonBrowse;
   private javax.swing.JButton jButtonBuy;
   private javax.swing.JButton jButtonHarddiskBackupEndDateClear;
   private javax.swing.JButton jButtonHarddiskBackupStartDateClear;
   private javax.swing.JButton jButtonShowProgress;
   private javax.swing.JButton jButtonStatus;
   private javax.swing.JButton jButtonStop;
   private javax.swing.JCheckBox jCheckBoxAllowRebackup;
   private javax.swing.JCheckBox jCheckBoxContinuePreviousBackup;
   private javax.swing.JComboBox jComboBoxBackupDestination;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel3;
   private javax.swing.JLabel jLabelAppDescription;
   private javax.swing.JLabel jLabelBackupDestination;
   private javax.swing.JLabel jLabelBackupToEmailTitle;
   private javax.swing.JLabel jLabelBackupToHarddiskTitle;
   private javax.swing.JLabel jLabelBulkNumber;
   private javax.swing.JLabel jLabelEmail;
   private javax.swing.JLabel jLabelHarddiskBackupEndDate;
   private javax.swing.JLabel jLabelHarddiskBackupFilePath;
   private javax.swing.JLabel jLabelHarddiskBackupStartDate;
   private javax.swing.JLabel jLabelPassword;
   private javax.swing.JLabel jLabelTargetEmail;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JPanel jPanelBackupToEmail;
   private javax.swing.JPanel jPanelBackupToHarddisk;
   private javax.swing.JPasswordField jPasswordFieldPassword;
   private javax.swing.JTabbedPane jTabbedPane1;
   private javax.swing.JTextField jTextFielHarddiskBackupFilePath;
   private javax.swing.JTextField jTextFieldBulkNumber;
   private javax.swing.JTextField jTextFieldEmail;
   private javax.swing.JFormattedTextField jTextFieldHarddiskBackupEndDate;
   private javax.swing.JFormattedTextField jTextFieldHarddiskBackupStartDate;
   private javax.swing.JTextField jTextFieldTargetEmail;
   private javax.swing.JLabel lblUnleash;
   private javax.swing.JTextField txtKey;

   /**
    * Obtains the shared core and fills the license label. It must run after initComponents because
    * it writes lblUnleash, and before anything that calls core.
    */
   private void initCore() {
      Logger.getLogger(this.getClass().getName()).log(Level.FINE, "Initializing core");

      // The factory receives the implementation's fully qualified class name, and getCore below
      // returns the instance it prepared, so these two calls must stay in this order.
      BrameTiaFactory.initCore("com.mivetro.brametia.desktop.BrameTiaToHarddisk");

        Logger.getLogger(this.getClass().getName()).log(Level.FINE, "Done initializing core");
      core = BrameTiaFactory.getCore();
      Logger.getLogger(this.getClass().getName()).log(Level.FINE, "checking license for email: " + jLabelEmail.getText());

      // Shows the stored "gmail" value, or the placeholder text when the key is absent.
      // doRefreshRegistrationStatus, called later in the constructor, replaces this text only when
      // that address is registered.
      lblUnleash.setText("<html>Unleash gbackup for email: " + core.getProperties().getString("gmail", "<Not Entered Yet>") + "<br>Note, the license is per this single email account" + "</html>");
   }

   /**
    * Seeds the settings file with defaults the first time the program runs. It throws IOException
    * if the file cannot be written; the constructor catches that and shows it in a dialog.
    */
   private void initConfXML() throws IOException {
      // XML in the layout read by java.util.Properties.loadFromXML. It holds five starter keys,
      // including the destination "harddisk", a backup path and "allowrebackup" set to false.
      String confXMLToInitWith = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" +
            "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n" +
            "<properties>\n" +
               "\t<entry key=\"backup_destination\">harddisk</entry>\n" +
               "\t<entry key=\"gmail\">testmail@gmail.com</entry>\n" +
               "\t<entry key=\"backup_started\">false</entry>\n" +
               "\t<entry key=\"harddisk_backup_file_path\">D:\\GBackup</entry>\n" +
               "\t<entry key=\"allowrebackup\">false</entry>\n" +
               "</properties>";

      Logger.getLogger(this.getClass().getName()).finest("Streaming default conf file: " + confXMLToInitWith);

      // Lives in the folder returned by getUserHomeDirStatic. Calling that method also creates the
      // folder when it is missing, so the write below has a parent directory.
      File file = new File(getUserHomeDirStatic() + "/" +"gmail_backup_properties.xml");


      // Writes only when the file is absent, so settings the user already saved are never replaced
      // by these defaults on later starts.
      if (!file.exists()) {
         FileOutputStream fos = new FileOutputStream(getUserHomeDirStatic() + "/" +"gmail_backup_properties.xml");
         fos.write(confXMLToInitWith.getBytes());
         fos.close();
      }
   }

   /** Creates new form BrameTia */
   public BrameTiaForm() throws PropertiesException {
      // A failure to seed the settings file is logged and shown, but construction carries on, so
      // the form still opens with whatever the core can load.
      try {
         initConfXML();
      }
      catch (Exception e) {
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
         JOptionPane.showMessageDialog(null, e.getMessage());
      }

        Logger.getLogger(this.getClass().getName()).log(Level.FINE, "Before initComponents");
      // The widgets must exist before initCore, loadFieldsValues and setPanelsVisibility run,
      // because all three read or write them.
      initComponents();
        Logger.getLogger(this.getClass().getName()).log(Level.FINE, "After initComponents");
       setTitle(getTitle() + " v. " + version);
        Logger.getLogger(this.getClass().getName()).log(Level.FINE, "Before initCore");

      // From here on core is non-null. createProgressForm, loadFieldsValues and
      // doRefreshRegistrationStatus all depend on it.
      initCore();

      // Builds the first ProgressForm so the Show progress button has an instance even before any
      // backup has started.
      createProgressForm();

      System.out.println("before date manipulation");
        // The cast assumes the locale's SHORT date format is a SimpleDateFormat; toPattern below
        // is only available on that subclass.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
        // Both date fields start at today. loadFieldsValues then sets them again from the store,
        // and leaves either field empty when its stored text cannot be parsed.
        jTextFieldHarddiskBackupStartDate.setValue(new java.util.Date());
        jTextFieldHarddiskBackupEndDate.setValue(new java.util.Date());

      // Appends the locale pattern to the label text, for example "Start date (M/d/yy)" under a US
      // locale. This is the same SHORT format the fields' formatters use for input.
      jLabelHarddiskBackupStartDate.setText(jLabelHarddiskBackupStartDate.getText() + " (" + df.toPattern() + ")");
       jLabelHarddiskBackupEndDate.setText(jLabelHarddiskBackupEndDate.getText() + " (" + df.toPattern() + ")");
       System.out.println("after date manipulation");

        Logger.getLogger(this.getClass().getName()).log(Level.FINE, "properties: " + core.getProperties());
       System.out.println("core: " + core);
      // Copies every stored setting into the widgets. Selecting a combo index inside it also fires
      // the combo's action listener, which runs setPanelsVisibility.
      loadFieldsValues(core.getProperties());

       System.out.println("after core load fields values");
        Logger.getLogger(this.getClass().getName()).log(Level.FINE, "loaded field values");

        System.out.println("before panels visibility");

       // Runs again explicitly so the panels and the frame size match the combo index that
       // loadFieldsValues chose.
       setPanelsVisibility();

      // These two widgets are built and laid out, but hidden from the user from this point on.
      jButtonBackupNow.setVisible(false);
      jCheckBoxAllowRebackup.setVisible(false);

       System.out.println("before refresh registation status");

      // Sets the window title in both the trial and registered branches, so the title shown
      // depends on the license check. If the check throws, the title keeps its earlier value.
      doRefreshRegistrationStatus();

       System.out.println("before logo load");

      // Toolkit.getImage with a bare file name loads the image lazily from the process's working
      // directory, not from the classpath.
      this.setIconImage(Toolkit.getDefaultToolkit().getImage("logo.png"));

       System.out.println("finished with ctor");

   }

   /**
    * Keeps exactly one ProgressForm attached to the core. The old form is removed from the core's
    * observers before it is disposed, so it stops receiving progress updates before the new one is
    * built.
    */
   private void createProgressForm() {
      if (progressForm != null) {
         core.deleteObserver(progressForm);
         progressForm.dispose();
      }

      // The new form is not registered as an observer here; backup() adds it with core.addObserver
      // once a run starts.
      progressForm = new ProgressForm(core.getProperties());
   }

   /**
    * Returns true only when core.isRegistered accepts the stored "gmail" address ("nomail" is used
    * if the key is absent). It updates the title, and on success the license label too. Any
    * exception from the check is logged and the method returns false, as it does for an
    * unregistered address.
    */
   private boolean doRefreshRegistrationStatus() {
      String gmail = core.getProperties().getString("gmail", "nomail");

      boolean status = false;

      try {
         // Checks the address saved in the store, not the one currently in the email field. That
         // is why callers save the fields first when the two may differ.
         if (!core.isRegistered(gmail)) {
            setTitle("GBackup trial - This is the light edition - limited to 500 emails backup");
         } else {
            lblUnleash.setText(gmail + " Is unleashed for full gmail backup!");
            setTitle("GBackkup - Pro");
            status = true;
         }
      } catch (Exception e) {
         Logger.getLogger(getName()).log(Level.SEVERE, "Failed to register email", e);
      }

      return status;
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {

      // Every widget is created before any listener or layout refers to it; the GroupLayout
      // definitions below need all components to exist already.
      jTabbedPane1 = new javax.swing.JTabbedPane();
      jPanel1 = new javax.swing.JPanel();
      jLabelAppDescription = new javax.swing.JLabel();
      jLabelEmail = new javax.swing.JLabel();
      jTextFieldEmail = new javax.swing.JTextField();
      jLabelPassword = new javax.swing.JLabel();
      jPasswordFieldPassword = new javax.swing.JPasswordField();
      jButtonStop = new javax.swing.JButton();
      jButtonShowProgress = new javax.swing.JButton();
      jButtonBackupNow = new javax.swing.JButton();
      jTextFielHarddiskBackupFilePath = new javax.swing.JTextField();
      jLabelHarddiskBackupFilePath = new javax.swing.JLabel();
      jButtonBrowse = new javax.swing.JButton();
      jButtonBackupToHarddisk = new javax.swing.JButton();
      jLabel3 = new javax.swing.JLabel();
      jCheckBoxContinuePreviousBackup = new JCheckBox();
      jPanel2 = new javax.swing.JPanel();
      btnKey = new javax.swing.JButton();
      txtKey = new javax.swing.JTextField();
      jButtonBuy = new javax.swing.JButton();
      jLabel1 = new javax.swing.JLabel();
      lblUnleash = new javax.swing.JLabel();
      jLabel2 = new javax.swing.JLabel();
      jPanel3 = new javax.swing.JPanel();
      jCheckBoxAllowRebackup = new javax.swing.JCheckBox();
      jButtonStatus = new javax.swing.JButton();
      jLabelBackupDestination = new javax.swing.JLabel();
      jComboBoxBackupDestination = new javax.swing.JComboBox<>();
      jPanelBackupToEmail = new javax.swing.JPanel();
      jLabelBackupToEmailTitle = new javax.swing.JLabel();
      jLabelTargetEmail = new javax.swing.JLabel();
      jTextFieldTargetEmail = new javax.swing.JTextField();
      jLabelBulkNumber = new javax.swing.JLabel();
      jTextFieldBulkNumber = new javax.swing.JTextField();
      jButtonAutomaticBackup = new javax.swing.JButton();
      jPanelBackupToHarddisk = new javax.swing.JPanel();
      jLabelBackupToHarddiskTitle = new javax.swing.JLabel();
      jLabelHarddiskBackupStartDate = new javax.swing.JLabel();
      jLabelHarddiskBackupEndDate = new javax.swing.JLabel();
      jTextFieldHarddiskBackupStartDate = new javax.swing.JFormattedTextField();
      jTextFieldHarddiskBackupEndDate = new javax.swing.JFormattedTextField();
      jButtonHarddiskBackupStartDateClear = new javax.swing.JButton();
      jButtonHarddiskBackupEndDateClear = new javax.swing.JButton();

      // Closing the window exits the JVM. The windowClosing listener added next runs before that
      // default close action, so the form is saved on exit.
      setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
      setTitle("GBackup for Desktop");
      addWindowListener(new java.awt.event.WindowAdapter() {
         public void windowClosing(java.awt.event.WindowEvent evt) {
            formWindowClosing(evt);
         }
      });

      jLabelAppDescription.setText("<html>" + "For assistance contact support@mail.example" + " This software allows you to backup your email account. " +
            "It will backup your emails, from oldest to newest to the harddisk.<br/> In order to use this application please follow these steps<br/> 1. Configure the email account and password<br/> 2. Click \"Backup to harddisk\"<br/> " +
            "</html>");
      jLabelAppDescription.setMinimumSize(new java.awt.Dimension(50, 32));
      jLabelAppDescription.setPreferredSize(new java.awt.Dimension(506, 20));
      jLabelEmail.setText("Your email"); // NOI18N

      // Each field saves the whole form when it loses focus, rather than saving just its own key.
      jTextFieldEmail.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jTextFieldEmailFocusLost(evt);
         }
      });

      jLabelPassword.setText("email password"); // NOI18N

      jPasswordFieldPassword.setToolTipText("Gmail account password to backup. Your password is encrypted and stored only locally and will not be used other than for this backup."); // NOI18N
      jPasswordFieldPassword.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jPasswordFieldPasswordActionPerformed(evt);
         }
      });
      jPasswordFieldPassword.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jPasswordFieldPasswordFocusLost(evt);
         }
      });

      jButtonStop.setText("Stop the backup");
      jButtonStop.setToolTipText("Stops the backup. You can resume it later");
      jButtonStop.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonStopActionPerformed(evt);
         }
      });

      jButtonShowProgress.setText("Show progress");
      jButtonShowProgress.setToolTipText("Shows the progress of the backup");
      jButtonShowProgress.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonShowProgressActionPerformed(evt);
         }
      });

      jButtonBackupNow.setText("Backup now - go manual");
      jButtonBackupNow.setToolTipText("Initiate a backup right away, this will cancel automatic backup and move to manual backup, once you click this button &lt;100%gt; emails are going to be backuped");
      jButtonBackupNow.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonBackupNowActionPerformed(evt);
         }
      });

      // Read-only, so the backup path can only change through the Browse dialog, which saves it
      // immediately.
      jTextFielHarddiskBackupFilePath.setEditable(false);

      jLabelHarddiskBackupFilePath.setText("Backup archive file path"); // NOI18N

      jButtonBrowse.setText("..."); // NOI18N
      jButtonBrowse.setToolTipText("Browse for a file");
      jButtonBrowse.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonBrowseActionPerformed(evt);
         }
      });

      // setLabel on a JButton is the older AWT-style name for setText and sets the same caption.
      jButtonBackupToHarddisk.setLabel("Backup Now!");
      jButtonBackupToHarddisk.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonBackupToHarddiskActionPerformed(evt);
         }
      });

      jLabel3.setText("For assistance contact support@mail.example");

      jCheckBoxContinuePreviousBackup.setText("Continue Previous Backup");

      javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                  .addGap(79, 79, 79)
                  .addComponent(jLabel3)
                  .addContainerGap(290, Short.MAX_VALUE))
                  .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                              .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addComponent(jLabelAppDescription, javax.swing.GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
                                    .addContainerGap())
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                          .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabelEmail)
                                                .addComponent(jLabelPassword))
                                                .addGap(35, 35, 35)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                      .addComponent(jTextFieldEmail, javax.swing.GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE)
                                                      .addComponent(jPasswordFieldPassword, javax.swing.GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE))
                                                      .addContainerGap())
                                                      .addGroup(jPanel1Layout.createSequentialGroup()
                                                            .addComponent(jLabelHarddiskBackupFilePath)
                                                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                            .addComponent(jTextFielHarddiskBackupFilePath, javax.swing.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)
                                                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                            .addComponent(jButtonBrowse, javax.swing.GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                                                            .addGap(34, 34, 34))
                                                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                                                  .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(jButtonBackupNow, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
                                                                        .addComponent(jButtonShowProgress, javax.swing.GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE))
                                                                        .addContainerGap())
                                                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                                                              .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                                                                          .addComponent(jButtonBackupToHarddisk, javax.swing.GroupLayout.PREFERRED_SIZE, 419, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                          .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jCheckBoxContinuePreviousBackup))
                                                                                          .addComponent(jButtonStop, javax.swing.GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE))
                                                                                          .addContainerGap())))
      );
      jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                  .addComponent(jLabelAppDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelEmail)
                        .addComponent(jTextFieldEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                              .addComponent(jPasswordFieldPassword, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                              .addComponent(jLabelPassword)).addGap(18, 18, 18)
                              .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelHarddiskBackupFilePath)
                                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                          .addComponent(jButtonBrowse).addComponent(jTextFielHarddiskBackupFilePath, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                          .addGap(18, 18, 18)
                                          .addComponent(jButtonBackupNow).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                          .addComponent(jButtonShowProgress).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                          .addComponent(jButtonStop).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                          .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jButtonBackupToHarddisk).addComponent(jCheckBoxContinuePreviousBackup))
                                                .addGap(18, 18, 18)
                                                .addComponent(jLabel3)
                                                .addContainerGap(184, Short.MAX_VALUE))
      );
      jLabelAppDescription.getAccessibleContext().setAccessibleName("");

      jTabbedPane1.addTab("Main", jPanel1);

      btnKey.setText("OK"); // NOI18N
      btnKey.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnKeyActionPerformed(evt);
         }
      });

      txtKey.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            txtKeyFocusLost(evt);
         }
      });

      // The icon is loaded from the classpath under /resources, unlike the window icon, which is
      // loaded from the working directory.
      jButtonBuy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/bynow.gif"))); // NOI18N
      jButtonBuy.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonBuyActionPerformed(evt);
         }
      });

      jLabel1.setText("<html> For any assistance / suggestions contact support@mail.example <br>To go unlimited for your currently entered email address<br> click the buy now, after your purchase is done<br> the serial key will be sent to you by mail in a few hours </html>"); // NOI18N

      lblUnleash.setFont(new java.awt.Font("Lucida Grande", 0, 18));
      lblUnleash.setText("Unleash"); // NOI18N

      jLabel2.setText("Enter serial key after purchase and click ok");

      javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
      jPanel2.setLayout(jPanel2Layout);
      jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                  .addGap(32, 32, 32)
                  .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(btnKey)
                        .addComponent(jLabel2)
                        .addComponent(txtKey, javax.swing.GroupLayout.PREFERRED_SIZE, 397, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonBuy, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblUnleash, javax.swing.GroupLayout.PREFERRED_SIZE, 518, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(64, Short.MAX_VALUE))
      );
      jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                  .addGap(29, 29, 29)
                  .addComponent(lblUnleash)
                  .addGap(130, 130, 130)
                  .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addGap(20, 20, 20)
                  .addComponent(jButtonBuy, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addGap(18, 18, 18)
                  .addComponent(jLabel2)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(txtKey, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                  .addComponent(btnKey)
                  .addContainerGap(100, Short.MAX_VALUE))
      );

      jTabbedPane1.addTab("Pro version", jPanel2);

      jCheckBoxAllowRebackup.setText("Allow rebackup"); // NOI18N
      jCheckBoxAllowRebackup.setToolTipText("");
      jCheckBoxAllowRebackup.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jCheckBoxAllowRebackupFocusLost(evt);
         }
      });

      jButtonStatus.setText("Status"); // NOI18N
      jButtonStatus.setToolTipText("See the backup status");
      jButtonStatus.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonStatusActionPerformed(evt);
         }
      });

      jLabelBackupDestination.setText("Backup destination"); // NOI18N

      // The item order fixes the meaning of the index: storeFieldsValues and setPanelsVisibility
      // treat index 0 as email and any other index as harddisk.
      jComboBoxBackupDestination.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Backup to email", "Backup to harddisk" }));
      // Disabled, so users cannot switch destinations; loadFieldsValues always selects index 1.
      jComboBoxBackupDestination.setEnabled(false);
      jComboBoxBackupDestination.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jComboBoxBackupDestinationActionPerformed(evt);
         }
      });
      jComboBoxBackupDestination.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jComboBoxBackupDestinationFocusLost(evt);
         }
      });

      jPanelBackupToEmail.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

      jLabelBackupToEmailTitle.setFont(new java.awt.Font("Tahoma", 1, 13));
      jLabelBackupToEmailTitle.setText("Backup to email preferences"); // NOI18N

      jLabelTargetEmail.setText("Target email"); // NOI18N

      jTextFieldTargetEmail.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jTextFieldTargetEmailActionPerformed(evt);
         }
      });
      jTextFieldTargetEmail.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jTextFieldTargetEmailFocusLost(evt);
         }
      });

      jLabelBulkNumber.setText("Bulk number"); // NOI18N

      jTextFieldBulkNumber.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jTextFieldBulkNumberFocusLost(evt);
         }
      });

      jButtonAutomaticBackup.setText("Automatic backup"); // NOI18N
      jButtonAutomaticBackup.setToolTipText("Go to automatic backup");

      javax.swing.GroupLayout jPanelBackupToEmailLayout = new javax.swing.GroupLayout(jPanelBackupToEmail);
      jPanelBackupToEmail.setLayout(jPanelBackupToEmailLayout);
      jPanelBackupToEmailLayout.setHorizontalGroup(
            jPanelBackupToEmailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBackupToEmailLayout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanelBackupToEmailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelBackupToEmailTitle)
                        .addGroup(jPanelBackupToEmailLayout.createSequentialGroup()
                              .addComponent(jLabelTargetEmail)
                              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jTextFieldTargetEmail, javax.swing.GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE))
                              .addGroup(jPanelBackupToEmailLayout.createSequentialGroup()
                                    .addComponent(jLabelBulkNumber)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jTextFieldBulkNumber, javax.swing.GroupLayout.DEFAULT_SIZE, 508, Short.MAX_VALUE))
                                    .addComponent(jButtonAutomaticBackup, javax.swing.GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE))
                                    .addContainerGap())
      );
      jPanelBackupToEmailLayout.setVerticalGroup(
            jPanelBackupToEmailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBackupToEmailLayout.createSequentialGroup()
                  .addComponent(jLabelBackupToEmailTitle)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(jPanelBackupToEmailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelTargetEmail)
                        .addComponent(jTextFieldTargetEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelBackupToEmailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                              .addComponent(jLabelBulkNumber)
                              .addComponent(jTextFieldBulkNumber, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addGap(35, 35, 35)
                              .addComponent(jButtonAutomaticBackup)
                              .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      jPanelBackupToHarddisk.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

      jLabelBackupToHarddiskTitle.setFont(new java.awt.Font("Tahoma", 1, 13));
      jLabelBackupToHarddiskTitle.setText("Backup to harddisk preferences"); // NOI18N

      jLabelHarddiskBackupStartDate.setText("Start date"); // NOI18N

      jLabelHarddiskBackupEndDate.setText("End date"); // NOI18N

      // The formatter uses the locale's SHORT date format, so typed text must match the pattern
      // shown in the label. When the field loses focus with unparseable text, JFormattedTextField
      // reverts to its last valid value.
      jTextFieldHarddiskBackupStartDate.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT))));
      jTextFieldHarddiskBackupStartDate.setToolTipText("The messages received between \"Start date\" and \"End date\" will be saved on harddisk");
      jTextFieldHarddiskBackupStartDate.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jTextFieldHarddiskBackupStartDateActionPerformed(evt);
         }
      });
      jTextFieldHarddiskBackupStartDate.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jTextFieldHarddiskBackupStartDateFocusLost(evt);
         }
      });

      jTextFieldHarddiskBackupEndDate.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT))));
      jTextFieldHarddiskBackupEndDate.setToolTipText("The messages received between \"Start date\" and \"End date\" will be saved on harddisk");
      jTextFieldHarddiskBackupEndDate.addFocusListener(new java.awt.event.FocusAdapter() {
         public void focusLost(java.awt.event.FocusEvent evt) {
            jTextFieldHarddiskBackupEndDateFocusLost(evt);
         }
      });

      jButtonHarddiskBackupStartDateClear.setText("Clear start date"); // NOI18N
      jButtonHarddiskBackupStartDateClear.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonHarddiskBackupStartDateClearActionPerformed(evt);
         }
      });

      jButtonHarddiskBackupEndDateClear.setText("Clear end date"); // NOI18N
      jButtonHarddiskBackupEndDateClear.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonHarddiskBackupEndDateClearActionPerformed(evt);
         }
      });

      javax.swing.GroupLayout jPanelBackupToHarddiskLayout = new javax.swing.GroupLayout(jPanelBackupToHarddisk);
      jPanelBackupToHarddisk.setLayout(jPanelBackupToHarddiskLayout);
      jPanelBackupToHarddiskLayout.setHorizontalGroup(
            jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBackupToHarddiskLayout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelBackupToHarddiskTitle)
                        .addGroup(jPanelBackupToHarddiskLayout.createSequentialGroup()
                              .addGroup(jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelHarddiskBackupStartDate)
                                    .addComponent(jLabelHarddiskBackupEndDate))
                                    .addGap(18, 18, 18)
                                    .addGroup(jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                          .addComponent(jTextFieldHarddiskBackupEndDate)
                                          .addComponent(jTextFieldHarddiskBackupStartDate, javax.swing.GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE))
                                          .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                          .addGroup(jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jButtonHarddiskBackupEndDateClear, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonHarddiskBackupStartDateClear, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                                                .addContainerGap(239, Short.MAX_VALUE))
      );
      jPanelBackupToHarddiskLayout.setVerticalGroup(
            jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBackupToHarddiskLayout.createSequentialGroup()
                  .addComponent(jLabelBackupToHarddiskTitle)
                  .addGap(40, 40, 40)
                  .addGroup(jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelHarddiskBackupStartDate)
                        .addComponent(jTextFieldHarddiskBackupStartDate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonHarddiskBackupStartDateClear))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelBackupToHarddiskLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                              .addComponent(jLabelHarddiskBackupEndDate)
                              .addComponent(jTextFieldHarddiskBackupEndDate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                              .addComponent(jButtonHarddiskBackupEndDateClear)).addGap(29, 29, 29))
      );

      javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
      jPanel3.setLayout(jPanel3Layout);
      jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                              .addComponent(jCheckBoxAllowRebackup, javax.swing.GroupLayout.DEFAULT_SIZE, 590, Short.MAX_VALUE)
                              .addGap(14, 14, 14))
                              .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                    .addComponent(jButtonStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
                                    .addContainerGap())
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                          .addComponent(jLabelBackupDestination)
                                          .addGap(18, 18, 18)
                                          .addComponent(jComboBoxBackupDestination, 0, 486, Short.MAX_VALUE)
                                          .addContainerGap())
                                          .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                      .addComponent(jPanelBackupToHarddisk, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                      .addComponent(jPanelBackupToEmail, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                      .addContainerGap())))
      );
      jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jCheckBoxAllowRebackup)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                  .addComponent(jButtonStatus)
                  .addGap(18, 18, 18)
                  .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jComboBoxBackupDestination, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelBackupDestination))
                        .addGap(18, 18, 18)
                        .addComponent(jPanelBackupToEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanelBackupToHarddisk, javax.swing.GroupLayout.PREFERRED_SIZE, 141, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(127, Short.MAX_VALUE))
      );

      jTabbedPane1.addTab("Advanced", jPanel3);

      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 619, javax.swing.GroupLayout.PREFERRED_SIZE)
      );
      layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
      );

      jTabbedPane1.getAccessibleContext().setAccessibleName("tabMain"); // NOI18N

      // Sizes the frame to the preferred sizes computed from the layouts above;
      // setPanelsVisibility packs again whenever a panel is shown or hidden.
      pack();
   }

   /**
    * Builds a new progress object from the core and loads it from the stored properties, so the
    * dialog reflects saved state rather than the live ProgressForm.
    */
   private void jButtonStatusActionPerformed(java.awt.event.ActionEvent evt) {
      String status = null;

      try {
         IBackupProgress backupProgress = core.createBackupProgress();
         backupProgress.load(core.getProperties());
         status = backupProgress.getStatus();
      } catch (Exception ex) {
         // A failure still shows a dialog, with the exception message in place of a status.
         status = "Error while getting the status: " + ex.getMessage();
         Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
      }

      // A null or empty status becomes "No status" so the dialog never appears blank.
      if (status == null || status.length() == 0)
         status = "No status";

      JOptionPane.showMessageDialog(null, status);
   }

   private void jPasswordFieldPasswordActionPerformed(java.awt.event.ActionEvent evt) {
   }

   private void jTextFieldTargetEmailActionPerformed(java.awt.event.ActionEvent evt) {
   }

   /**
    * Fires on every selection change, including the programmatic setSelectedIndex(1) in
    * loadFieldsValues.
    */
   private void jComboBoxBackupDestinationActionPerformed(java.awt.event.ActionEvent evt) {
      setPanelsVisibility();

   }

   /**
    * Saves all fields, not only the email; the same full write happens in each focus-lost handler
    * below.
    */
   private void jTextFieldEmailFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   private void jPasswordFieldPasswordFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   private void jTextFieldTargetEmailFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   private void jTextFieldBulkNumberFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   /**
    * Lets the user pick the backup folder and saves it at once. Because the path field is
    * read-only, this is the only way the path changes in the UI.
    */
   private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {

      boolean defaultLocationCreated = false;

      // Set the current directory of the JFileChooser to be the default location
      File f = new File(jTextFielHarddiskBackupFilePath.getText());

      JFileChooser fileChooser = null;

      // Opens the chooser at the current path when that path exists; otherwise the chooser uses
      // its default directory.
      if (f.exists()) {
         fileChooser = new JFileChooser(f.getAbsoluteFile());
      } else
         fileChooser = new JFileChooser();

      fileChooser.setDialogTitle("Choose the backup file");
      // Only directories can be selected, so the stored "harddisk_backup_file_path" becomes a
      // folder path.
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

      int returnValue = fileChooser.showOpenDialog(this);

      if (returnValue == JFileChooser.APPROVE_OPTION) {
         try {
            // getCanonicalPath resolves "." and ".." segments and can throw IOException. That
            // exception is logged and nothing is saved.
            jTextFielHarddiskBackupFilePath.setText(fileChooser.getSelectedFile().getCanonicalPath());
            storeFieldsValues(core.getProperties());
         } catch (IOException ex) {
            Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
   }

   private void jComboBoxBackupDestinationFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());

   }

   private void jCheckBoxAllowRebackupFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   /**
    * Runs before the EXIT_ON_CLOSE exit, so the last edits reach the store even if no field lost
    * focus.
    */
   private void formWindowClosing(java.awt.event.WindowEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   private void jButtonBackupNowActionPerformed(java.awt.event.ActionEvent evt) {

   }

   /**
    * Starts a harddisk backup. It saves the form first so the core reads the current settings,
    * asks before overwriting an existing target, optionally resets progress, then hands the work
    * to a background thread.
    */
   private void jButtonBackupToHarddiskActionPerformed(java.awt.event.ActionEvent evt) {
      storeFieldsValues(core.getProperties());

      // A "No" answer or a closed dialog ends the handler without starting anything.
      if (confirmFileOverwrite(jTextFielHarddiskBackupFilePath.getText())) {
         // Each run gets a new ProgressForm, and the previous one is detached from the core first.
         createProgressForm();

         // The checkbox is the inverse of "allowrebackup". When it is unchecked, stored progress
         // is reset so the backup starts over; if the reset fails, the backup is not started.
         if (!jCheckBoxContinuePreviousBackup.isSelected()) {
            try {
               core.getBackupProgress().reset(core.getProperties());
            } catch (BrameTiaException ex) {
               Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
               Notifier.show("Could not reset the backup progress: " + ex.getMessage());
               return;
            }
         }

         // A java.util.Timer with delay 0 runs backup() on the timer's own thread, so the event
         // thread stays free to repaint and handle Stop while core.start() works.
         final java.util.Timer timer = new java.util.Timer();
         timer.schedule(new TimerTask() {
            public void run() {
               backup();
               // Cancelling after the single run lets the timer's thread end instead of waiting
               // for further tasks.
               timer.cancel();
            }
         }, 0);
      }
   }

   /**
    * Shows whichever ProgressForm createProgressForm last built.
    */
   private void jButtonShowProgressActionPerformed(java.awt.event.ActionEvent evt) {
      progressForm.setVisible(true);
   }

   /**
    * Only sets the "backup_service_user_stop" flag in the store; backup() clears the same flag to
    * false when the next run begins.
    */
   private void jButtonStopActionPerformed(java.awt.event.ActionEvent evt) {
      try {
         core.getProperties().edit().putBoolean("backup_service_user_stop", true).commit();
      } catch (PropertiesException ex) {
         Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
         JOptionPane.showMessageDialog(null, ex.getMessage());
      }
   }

   /**
    * Saves the serial key, then re-checks the license. A store failure goes to
    * core.handleException and skips the check.
    */
   private void btnKeyActionPerformed(java.awt.event.ActionEvent evt) {

      try {
         core.getProperties().edit().putString("serial_number", txtKey.getText()).commit();
      } catch (PropertiesException ex) {
         core.handleException(ex, getClass(), "Failed to store key");
         return;
      }

      // The check reads the stored "gmail" key, while the dialogs below quote the email field's
      // current text.
      boolean status = doRefreshRegistrationStatus();

      if (status)
         JOptionPane.showMessageDialog(null, "Registered successfully! " + jTextFieldEmail.getText() + " account is allowed to backup full gmail account");
      else
         JOptionPane.showMessageDialog(null, "Registration key invalid for email " + jTextFieldEmail.getText());
   }

   /**
    * Saves the key on focus loss without re-checking the license; only the OK button does both.
    */
   private void txtKeyFocusLost(java.awt.event.FocusEvent evt) {
      try {
         core.getProperties().edit().putString("serial_number", txtKey.getText()).commit();
      } catch (PropertiesException ex) {
         core.handleException(ex, getClass(), "Failed to store key");
      }
   }

   /**
    * Delegates to the core, which opens the purchase page.
    */
   private void jButtonBuyActionPerformed(java.awt.event.ActionEvent evt) {
      core.showPaypalBuyNowPage();
   }

   private void jTextFieldHarddiskBackupStartDateActionPerformed(java.awt.event.ActionEvent evt) {
   }

   private void jTextFieldHarddiskBackupStartDateFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   private void jTextFieldHarddiskBackupEndDateFocusLost(java.awt.event.FocusEvent evt) {
      storeFieldsValues(core.getProperties());
   }

   /**
    * Empties the start date and saves it. storeFieldsValues writes an empty string for a null
    * date, which loadFieldsValues later fails to parse and shows as an empty field.
    */
   private void jButtonHarddiskBackupStartDateClearActionPerformed(java.awt.event.ActionEvent evt) {
      jTextFieldHarddiskBackupStartDate.setValue(null);
      storeFieldsValues(core.getProperties());
   }

   private void jButtonHarddiskBackupEndDateClearActionPerformed(java.awt.event.ActionEvent evt) {
      jTextFieldHarddiskBackupEndDate.setValue(null);

      storeFieldsValues(core.getProperties());

   }

   /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
      // A logging setup failure is printed and ignored; the window still opens, just without the
      // log file handler.
      try {
         setupLogger();
      }
      catch(Exception e) {
         e.printStackTrace();
      }

      // The form is built and shown on the Swing event thread, as Swing requires for creating
      // components.
      java.awt.EventQueue.invokeLater(new Runnable() {
         public void run() {
            try {
               Logger.getLogger(BrameTiaForm.class.getName()).log(Level.INFO, "java.version: {0}", System.getProperty("java.version"));
               Logger.getLogger(BrameTiaForm.class.getName()).log(Level.INFO, "java.vm.version: {0}", System.getProperty("java.vm.version"));
               Logger.getLogger(BrameTiaForm.class.getName()).log(Level.INFO, "java.specification.version: {0}", System.getProperty("java.specification.version"));
               new BrameTiaForm().setVisible(true);
            } catch (PropertiesException ex) {
               Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
            }
         }
      });
   }

   /**
    * Returns the app folder under user.home without a trailing separator, so callers add "/"
    * themselves. It creates the folder when it is absent, a side effect that initConfXML and
    * setupLogger rely on.
    */
   public static String getUserHomeDirStatic() {
      File file = new File(System.getProperty("user.home") + "/gbackup");
      if(!file.exists())
         file.mkdir();

      // Rebuilds the same string instead of using the File object, so the returned path keeps the
      // exact "/gbackup" form.
      return System.getProperty("user.home") + "/gbackup";
   }

   /**
    * Sends all application logging to a single file in the app folder. It throws if the
    * FileHandler cannot open that file, which main catches.
    */
   private static void setupLogger() throws Exception {
      String logFile = getUserHomeDirStatic() + "/gbackup.log";

      File file = new File(logFile);
      // Removing the old log means each run starts with a fresh file instead of appending to the
      // previous one.
      if(file.exists())
         file.delete();

      Handler fh = new FileHandler(logFile);
      fh.setFormatter(new SimpleFormatter());

      Logger.getLogger("").addHandler(fh);
      // The root level is the default for loggers that set none. FINEST there lets the FINE and
      // FINEST calls in this class reach the file handler.
      Logger.getLogger("").setLevel(Level.FINEST);

      // Narrows the two UI toolkit packages to INFO so their detailed records do not flood the
      // file, while the application's own package prefixes stay at FINEST.
      Logger.getLogger("javax.swing").setLevel(Level.INFO);
      Logger.getLogger("java.awt").setLevel(Level.INFO);
      Logger.getLogger("brametia").setLevel(Level.FINEST);
      Logger.getLogger("com.mivetro").setLevel(Level.FINEST);
   }

   /**
    * Shows exactly one of the two preference panels, chosen by the combo index, then repacks so
    * the frame grows or shrinks to fit.
    */
   private void setPanelsVisibility() {
      jPanelBackupToEmail.setVisible(jComboBoxBackupDestination.getSelectedIndex() == 0);
      jPanelBackupToHarddisk.setVisible(jComboBoxBackupDestination.getSelectedIndex() != 0);
      // Without pack the frame would keep its old size and leave a gap or clip the newly visible
      // panel.
      this.pack();
   }

   /**
    * Fills every widget from the store. Missing or unparseable values are logged and leave the
    * matching field empty, never stopping the load.
    */
   private void loadFieldsValues(IProperties properties) {
      // Always selects the harddisk destination, whatever "backup_destination" holds, so
      // storeFieldsValues will write back "harddisk".
      jComboBoxBackupDestination.setSelectedIndex(1);

      String value = properties.getString("gmail", "");
      jTextFieldEmail.setText(value);

      try {
         // The password is read through getPassword as a char array; a store failure is logged and
         // shown, and the field keeps its current text.
         value = new String(properties.getPassword("gmail_pass", ""));
         jPasswordFieldPassword.setText(value);
      } catch (PropertiesException ex) {
         Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
         JOptionPane.showMessageDialog(null, ex.getMessage());
      }

      // A missing key gives null. JTextField.setText(null) clears the field, so an absent value
      // shows as empty.
      value = properties.getString("dest_email", null);
      jTextFieldTargetEmail.setText(value);

      value = properties.getString("bulk_number", null);
      jTextFieldBulkNumber.setText(value);

      // If this key is missing, new File(null) throws NullPointerException. The catch below logs
      // it, and the path field is then cleared by setText(null).
      value = properties.getString("harddisk_backup_file_path", null);

      try {
         // Creates an empty file at the stored path when nothing exists there. An existing file or
         // directory is left untouched.
         File f = new File(value);
         if (!f.exists())
            f.createNewFile();
      } catch (Exception ex) {
         Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, ex.getMessage());
      }

      jTextFielHarddiskBackupFilePath.setText(value);

      // the following takes the double negation into account, to ensure the logic
      // holds when looking at the confusing positive/negative naming
      boolean checked = !properties.getBoolean("allowrebackup", false);
      jCheckBoxContinuePreviousBackup.setSelected(checked);

      value = properties.getString("date_format_string", null);

      DateFormat sfd;
      // Uses the stored pattern when there is one, otherwise the locale's SHORT format. Because
      // storeFieldsValues always saves "yyyy-MM-dd", every load after the first save parses with
      // that pattern.
      if (value == null || value.equals(""))
         sfd = DateFormat.getDateInstance(DateFormat.SHORT);
      else
         sfd = new SimpleDateFormat(value);

      value = properties.getString("harddisk_backup_start_date", null);
      Date dt = null;

      try {
         // Parsing null or "" throws, leaving dt null and the field empty. For example, a cleared
         // start date is stored as "", parse fails, and the field shows nothing.
         dt = sfd.parse(value);
      } catch (Exception ex) {
         Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
      }

      jTextFieldHarddiskBackupStartDate.setValue(dt);

      value = properties.getString("harddisk_backup_end_date", null);
      dt = null;

      try {
         dt = sfd.parse(value);
      } catch (Exception ex) {
         Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
      }

      jTextFieldHarddiskBackupEndDate.setValue(dt);

      // Restores the saved serial key, or shows an empty box when none is stored.
      value=properties.getString("serial_number", "");
      txtKey.setText(value);
   }

   /**
    * Writes every field to the store in one commit, so each call replaces all keys together. A
    * commit failure is logged and reported in a dialog, and no exception is thrown to the caller.
    */
   private void storeFieldsValues(IProperties properties) {
      try {
         PropertiesEditor editor = properties.edit();

         // Index 0 maps to "email" and anything else to "harddisk", matching the combo model order
         // set in initComponents.
         if (jComboBoxBackupDestination.getSelectedIndex() == 0)
            editor.putString("backup_destination", "email");
         else
            editor.putString("backup_destination", "harddisk");

         editor.putString("gmail", jTextFieldEmail.getText() != null ? jTextFieldEmail.getText() : "testemail@gmail.com");
         editor.putPassword("gmail_pass", jPasswordFieldPassword.getPassword() != null ? jPasswordFieldPassword.getPassword() : "1".toCharArray());
         // Stores the inverse of the checkbox as text: checked ("continue") becomes "false",
         // unchecked becomes "true".
         editor.putString("allowrebackup", String.valueOf(!jCheckBoxContinuePreviousBackup.isSelected()));
         editor.putString("dest_email", jTextFieldTargetEmail.getText() != null ? jTextFieldTargetEmail.getText() : "testemail@gmail.com");
         editor.putString("bulk_number", jTextFieldBulkNumber.getText() != null ? jTextFieldBulkNumber.getText() : "99999999");
         editor.putString("harddisk_backup_file_path", jTextFielHarddiskBackupFilePath.getText() != null ? jTextFielHarddiskBackupFilePath.getText() : "/tmp/gbackup.zip");

         // Dates are always saved as year-month-day, whatever locale format the fields display.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
         // getValue holds the last committed Date, or null after a Clear button; null is stored as
         // an empty string.
         java.util.Date harddiskBackupStartDate = (java.util.Date) jTextFieldHarddiskBackupStartDate.getValue();

         if (harddiskBackupStartDate != null)
            editor.putString("harddisk_backup_start_date", sdf.format(harddiskBackupStartDate));
         else
            editor.putString("harddisk_backup_start_date", "");

         java.util.Date harddiskBackupEndDate = (java.util.Date) jTextFieldHarddiskBackupEndDate.getValue();

         if (harddiskBackupEndDate != null)
            editor.putString("harddisk_backup_end_date", sdf.format(harddiskBackupEndDate));
         else
            editor.putString("harddisk_backup_end_date", "");

         // Recorded alongside the dates so loadFieldsValues parses them with the same pattern they
         // were written in.
         editor.putString("date_format_string", "yyyy-MM-dd");
         // Nothing written through this editor is applied until this single commit.
         editor.commit();
      } catch (PropertiesException ex) {
         Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, ex);
         JOptionPane.showMessageDialog(null, "Failed storing preferences [ " + ex.getMessage() + " ]");
      }
   }

   /**
    * Runs one backup to completion on the calling thread. The button handler calls it from a timer
    * thread so the window stays responsive.
    */
   protected void backup() {
      try {
         // Shows the progress window before any work starts, so the first notifications have
         // somewhere to appear.
         progressForm.setVisible(true);
         // Clears any stop request left over from an earlier run; otherwise a previous Stop click
         // would still be set when this run begins.
         core.getProperties().edit().putBoolean("backup_service_user_stop", false).commit();
         // The observer must be registered before init and start so it receives every progress
         // update from this run.
         core.addObserver(progressForm);
         core.init();
         core.start();
        // Logged after start() returns; this line and the notice below assume the run has ended.
        Logger.getLogger(BrameTiaForm.class.getName()).log(Level.INFO, "Backup to harddisk finished");
         Notifier.show("Backup finished");
      } catch (Exception e) {
          // Some exceptions have no message, so toString supplies at least the exception class
          // name for the notice.
          Notifier.show(e.getMessage()==null ? e.toString() : e.getMessage());
          Logger.getLogger(BrameTiaForm.class.getName()).log(Level.SEVERE, null, e);
      }
   }

   /**
    * Returns true when nothing exists at the path, or when the user answers Yes to the overwrite
    * prompt.
    */
   private boolean confirmFileOverwrite(String archiveFileName) {
      File file = new File(archiveFileName);
      if (file.exists()) {
         int response = JOptionPane.showConfirmDialog(null, "File " + archiveFileName + " already exists. Do you want to overwrite it?", "Confirm file overwrite", JOptionPane.YES_NO_OPTION);
         // Only YES_OPTION counts as consent; No or closing the dialog returns false and the
         // backup is not started.
         return response == JOptionPane.YES_OPTION;
      } else return true;
   }

   private void registerInstanceStarted(File propertiesFile) {
   }

}
