/*
 * Opens a URL in the desktop's default browser, decrypting it through Encrypter first when
 * flagged, and reports a platform without browse support as an IOException.
 */
package com.jalsario.desktop.gbackup.common.pref;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class WinUtils {

    public static void startBrowser(String url, boolean fEncrypted) throws IOException {
        if(fEncrypted)
            url = Encrypter.getInstance().decrypt(url);
        
        try {
            Desktop.getDesktop().browse(URI.create(url));
        } catch (UnsupportedOperationException ex) {
            throw new IOException(ex);
        }
    }
}
