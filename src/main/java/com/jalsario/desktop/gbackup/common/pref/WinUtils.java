package com.jalsario.desktop.gbackup.common.pref;

import java.io.IOException;

public class WinUtils {

    public static void startBrowser(String url, boolean fEncrypted) throws IOException {
        if(fEncrypted)
            url = Encrypter.getInstance().decrypt(url);
        
        Runtime.getRuntime().exec(url);
    }
}
