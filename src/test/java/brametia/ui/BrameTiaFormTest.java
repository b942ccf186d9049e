/*
 * Drives the BrameTiaForm window through its own Swing components on the event thread, then checks
 * what reached the settings file by reading it back with PropertiesImpl or as raw text. Each test
 * starts with no settings file and builds a form with newForm or main. It then changes private
 * fields found by reflection, fires focus loss or clicks buttons, and afterEach closes every
 * window. Buttons that open modal dialogs are clicked with invokeLater, so the test thread stays
 * free to poll for the dialog, answer it and dispose it.
 */
package brametia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetro.brametia.desktop.BrameTia;
import com.mivetro.brametia.desktop.BrameTiaFactory;
import com.mivetro.brametia.desktop.BrameTiaToHarddisk;
import com.mivetro.brametia.desktop.IBrameTia;
import com.mivetro.brametia.properties.IProperties;
import com.mivetro.brametia.properties.desktop.PropertiesImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window as a person uses it, under Xvfb; dialogs are answered by the test.
 */
class BrameTiaFormTest {

    /**
     * Shared by all tests; emptyHome removes it before each test, so each form starts from the
     * defaults.
     */
    static final File settings = new File(BrameTia.propertiesFileName);

    /**
     * Set by newForm, or from showing in the start test; field and button read from it, so it must
     * be assigned before they are called.
     */
    BrameTiaForm form;

    @BeforeEach
    void emptyHome() {
        // Creates the folder that the settings file and gbackup.log live in, then removes the
        // settings file; delete just returns false when there is no file.
        settings.getParentFile().mkdirs();
        settings.delete();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposes every window, dialogs left open included, so that the next test's showing
        // cannot return a window from an earlier test.
        onEventThread(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    /**
     * Runs the call on the Swing event thread and blocks until it is done. task.get rethrows
     * anything the call threw, wrapped in ExecutionException, so a failed assertion inside the
     * lambda fails the test. This must not be called from the event thread itself, where
     * invokeAndWait throws an Error.
     */
    static <T> T onEventThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    BrameTiaForm newForm() throws Exception {
        // Builds the form on the event thread and keeps it in form for field and button.
        return form = onEventThread(BrameTiaForm::new);
    }

    <T> T field(String name, Class<T> type) throws Exception {
        // getDeclaredField sees only fields declared on BrameTiaForm itself, not inherited ones. A
        // wrong name throws NoSuchFieldException, and a wrong type throws ClassCastException from
        // cast.
        Field field = BrameTiaForm.class.getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(form));
    }

    /**
     * Depth-first search of the whole component tree in component order; a matching component that
     * is also a container is added before its own matching children.
     */
    static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    AbstractButton button(String text) {
        // Returns the first button anywhere in the content pane whose text equals text exactly;
        // get throws NoSuchElementException when none matches.
        return all(form.getContentPane(), AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /** Waits up to ten seconds for a window of the type to show. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        // 200 rounds with a 50 ms sleep give the ten seconds. It returns the first showing window
        // of the type, in Window.getWindows order.
        for (int wait = 0; wait < 200; wait++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Clicks the button as a person would and waits for the modal dialog it opens. */
    static JDialog clickForDialog(AbstractButton button) throws Exception {
        // invokeLater, not invokeAndWait, because the click opens a modal dialog whose call does
        // not return until the dialog closes; waiting here would block the test thread that has to
        // close it.
        SwingUtilities.invokeLater(button::doClick);
        return showing(JDialog.class);
    }

    static String clickForMessage(AbstractButton button) throws Exception {
        JDialog dialog = clickForDialog(button);
        // The message is taken from the option pane, and the dialog is disposed so the modal call
        // inside the click returns. String.valueOf turns a null message into the text "null".
        JOptionPane pane = all(dialog.getContentPane(), JOptionPane.class).get(0);
        onEventThread(() -> {
            dialog.dispose();
            return null;
        });
        return String.valueOf(pane.getMessage());
    }

    void loseFocus(Component component) throws Exception {
        onEventThread(() -> {
            // Calls each registered listener directly with a FOCUS_LOST event, so the form's
            // store-on-focus-loss handlers run whichever component actually holds keyboard focus.
            for (FocusListener listener : component.getFocusListeners()) {
                listener.focusLost(new FocusEvent(component, FocusEvent.FOCUS_LOST));
            }
            return null;
        });
    }

    @Test
    void startWritesDefaultSettingsAndOpensTheTrialWindow() throws Exception {
        // main builds the form itself, so the test finds it among the open windows and stores it
        // in form so that field works.
        BrameTiaForm.main(new String[0]);
        form = showing(BrameTiaForm.class);

        // Raw XML text, so these checks are on the written format and not on what PropertiesImpl
        // makes of it.
        String written = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("<entry key=\"gmail\">testmail@gmail.com</entry>"), written);
        assertTrue(written.contains("<entry key=\"allowrebackup\">false</entry>"), written);
        assertTrue(new File(settings.getParentFile(), "gbackup.log").exists());
        assertTrue(BrameTiaFactory.getCore() instanceof BrameTiaToHarddisk);
        assertTrue(form.getTitle().startsWith("GBackup trial - This is the light edition"), form.getTitle());
        JTabbedPane tabs = all(form.getContentPane(), JTabbedPane.class).get(0);
        assertEquals("Main", tabs.getTitleAt(0));
        assertEquals("Pro version", tabs.getTitleAt(1));
        assertEquals("Advanced", tabs.getTitleAt(2));
        assertEquals("testmail@gmail.com", field("jTextFieldEmail", JTextField.class).getText());
    }

    @Test
    void fieldsAreStoredOnFocusLossAndReadBackAtTheNextStart() throws Exception {
        newForm();
        JTextField email = field("jTextFieldEmail", JTextField.class);
        JFormattedTextField startDate = field("jTextFieldHarddiskBackupStartDate", JFormattedTextField.class);
        onEventThread(() -> {
            email.setText("someone@gmail.com");
            field("jPasswordFieldPassword", JTextComponent.class).setText("pa55word");
            field("jCheckBoxContinuePreviousBackup", JCheckBox.class).setSelected(false);
            startDate.setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"));
            return null;
        });
        // Only the e-mail field loses focus, yet the asserts below expect the password, checkbox
        // and date to be stored too, so one focus loss stores every field.
        loseFocus(email);

        IProperties stored = new PropertiesImpl(settings.getPath());
        assertEquals("someone@gmail.com", stored.getString("gmail", null));
        assertEquals("pa55word", new String(stored.getPassword("gmail_pass", null)));
        // getPassword reads the password back, while the raw file must not hold it as plain text.
        assertFalse(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8).contains("pa55word"));
        // Unticking continue-previous-backup is stored as allowrebackup true: the key holds the
        // inverse of the checkbox.
        assertTrue(stored.getBoolean("allowrebackup", false));
        assertEquals("2024-03-05", stored.getString("harddisk_backup_start_date", null));

        // A second form, built over the same file, must show every stored value again.
        newForm();
        assertEquals("someone@gmail.com", field("jTextFieldEmail", JTextField.class).getText());
        assertEquals("pa55word", field("jPasswordFieldPassword", JTextComponent.class).getText());
        assertFalse(field("jCheckBoxContinuePreviousBackup", JCheckBox.class).isSelected());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"), field("jTextFieldHarddiskBackupStartDate", JFormattedTextField.class).getValue());
    }

    @Test
    void clearedDateIsStoredEmptyAndReadBackAsNoDate() throws Exception {
        newForm();
        onEventThread(() -> {
            field("jTextFieldHarddiskBackupEndDate", JFormattedTextField.class).setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"));
            // Setting the date and clicking run in one event-thread call, and the click alone must
            // store the settings, with no focus loss.
            button("Clear end date").doClick();
            return null;
        });

        // A cleared date is stored as an empty string, not removed, and the next form reads it
        // back as a null value.
        assertEquals("", new PropertiesImpl(settings.getPath()).getString("harddisk_backup_end_date", null));
        newForm();
        assertNull(field("jTextFieldHarddiskBackupEndDate", JFormattedTextField.class).getValue());
    }

    @Test
    void chosenBackupFolderIsStoredAsItsCanonicalPath(@TempDir Path folder) throws Exception {
        newForm();
        Files.createDirectories(folder.resolve("chosen"));
        JDialog dialog = clickForDialog(button("..."));
        JFileChooser chooser = all(dialog.getContentPane(), JFileChooser.class).get(0);
        onEventThread(() -> {
            assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
            // The chosen/../chosen detour means that the plain path, asserted below, shows the
            // form stored the canonical path.
            chooser.setSelectedFile(folder.resolve("chosen/../chosen").toFile());
            chooser.approveSelection();
            return null;
        });
        // An empty event-thread round trip lets the work queued after approval, the dialog
        // returning and the form storing the path, finish before the field is read.
        onEventThread(() -> null);

        String canonical = folder.resolve("chosen").toFile().getCanonicalPath();
        assertEquals(canonical, field("jTextFielHarddiskBackupFilePath", JTextField.class).getText());
        assertEquals(canonical, new PropertiesImpl(settings.getPath()).getString("harddisk_backup_file_path", null));
    }

    @Test
    void defaultsWithoutASettingsFileAreSavedAndANullNumberClearsItsKey() throws Exception {
        // With no settings file present, PropertiesImpl already gives defaults, so allowrebackup
        // reads false without a file.
        IProperties defaults = new PropertiesImpl(settings.getPath());
        assertFalse(defaults.getBoolean("allowrebackup", true));
        // Putting a null Integer must remove the key rather than store an empty value, and commit
        // writes the file with the defaults such as backup_started.
        defaults.edit().putInteger("bulk_number", null).commit();

        IProperties saved = new PropertiesImpl(settings.getPath());
        assertEquals("false", saved.getString("backup_started", null));
        assertFalse(saved.contains("bulk_number"));
    }

    @Test
    void statusWithoutSavedProgressSaysNoStatus() throws Exception {
        newForm();

        assertEquals("No status", clickForMessage(button("Status")));
    }

    @Test
    void serialThatIsNotTheStoredAddressEncryptedIsRefused() throws Exception {
        newForm();
        onEventThread(() -> {
            // Text that is not the address encrypted; it is still stored as serial_number below,
            // while registration and the trial title stay as they were.
            field("txtKey", JTextField.class).setText("bm90IGEgc2VyaWFs");
            return null;
        });

        assertEquals("Registration key invalid for email testmail@gmail.com", clickForMessage(button("OK")));
        assertEquals("bm90IGEgc2VyaWFs", new PropertiesImpl(settings.getPath()).getString("serial_number", null));
        assertFalse(BrameTiaFactory.getCore().isRegistered("testmail@gmail.com"));
        assertTrue(form.getTitle().startsWith("GBackup trial"));
    }

    @Test
    void secretValuesAreStoredEncryptedAndReadBack() throws Exception {
        newForm();
        IBrameTia core = BrameTiaFactory.getCore();
        // The stored value must differ from the plain text. getSecretString takes the stored
        // ciphertext, not a key name, and the test expects null for text that does not decrypt.
        core.putSecretString("secret_key", "hidden value");

        String stored = new PropertiesImpl(settings.getPath()).getString("secret_key", null);
        assertNotEquals("hidden value", stored);
        assertEquals("hidden value", core.getSecretString(stored));
        assertNull(core.getSecretString("hidden value"));
    }
}
