/*
 * Queries a remote license service over HTTP for one account and turns the JSON reply into an
 * Access value. checkLicense builds a GET URL carrying the URL-encoded email and the fixed package
 * id, reads the whole response body, and passes the reply's grace and type numbers to Access's int
 * constructor. Every failure ends in NOT_ALLOWED_FAILED_CHECK with grace 0, including a non-200
 * status, an unparsable reply or an unexpected result value, so callers never receive an
 * exception.
 */
package com.jalsario.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseServerComm {
    
    
    private static final String pkg = "com.jalsario.GBackup";
    private static final String host = "authserver.example";
    
    /**
     * Asks the license server about the given account.
     * Server "type" values: 0 - not allowed (grace period if "grace" &gt; 0) <br>
     *                       1 - allowed <br>
     *                       2 - premium
     */
    public static Access checkLicense(String email)
    {
        Logger.getLogger("com.jalsario.auth").log(Level.INFO, "checking jalsario license: ");

        try {
            StringBuffer query = new StringBuffer();
            query.append("http://").append(host).append("/checkAccessAutoGrace").append("?u=")
                .append(email == null ? null : URLEncoder.encode(email, "UTF-8")).append('&')
                .append("p=").append(pkg);

            URL url = new URL(query.toString());
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            // The connect and read timeouts of 30 seconds make an unresponsive server end in the
            // IOException catch instead of hanging the caller.
            con.setConnectTimeout(30 * 1000); // 30 sec.
            con.setDefaultUseCaches(false);
            con.setInstanceFollowRedirects(true);
            con.setReadTimeout(30 * 1000); // 30 sec.
            int rc = con.getResponseCode();

            if(rc == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    InputStream is = con.getInputStream();
                    int c = 0;
                    byte[] buff = new byte[512];
                    // Copies the body in 512-byte chunks until read returns -1; the collected
                    // bytes are then decoded with the platform default charset.
                    while((c = is.read(buff)) != -1) {
                            bos.write(buff, 0, c);
                    }
                    bos.flush();

                    String r = new String(bos.toByteArray());

                    Logger.getLogger("com.jalsario.auth").log(Level.INFO, "response = " + r);


                    JSONObject json = new JSONObject(r);
                    // Only a result of "error" or "success" returns here; a missing or different
                    // result falls through to the failed-check return at the end.
                    if(json.has("result")) {
                            String result = json.optString("result");
                            if("error".equals(result)) {
                                    String msg = json.optString("msg");
                                    Logger.getLogger("com.jalsario.auth").log(Level.WARNING, "error getting license check response. MSG = " + msg);
                                    return new Access(Access.Type.NOT_ALLOWED_FAILED_CHECK, 0);
                            } else if("success".equals(result)) {
                                    // optInt yields 0 for an absent key, so a success reply
                                    // without a type maps to code 0 and becomes NOT_ALLOWED or
                                    // GRACE_PERIOD depending on grace.
                                    int gracePeriod = json.optInt("grace");
                                    int type = json.optInt("type");
                                    return new Access(type, gracePeriod);
                            }
                    }


            } else {
                    // A non-200 status is thrown here only to be caught below, logged and turned
                    // into a failed check.
                    throw new HttpException(rc + " - " + con.getResponseMessage());
            }

        } catch(MalformedURLException e) {
            Logger.getLogger("com.jalsario.auth").log(Level.SEVERE, "Bad cpnstructed url. MSG: " + e.getMessage(), e);
        } catch(IOException e) {
            Logger.getLogger("com.jalsario.auth").log(Level.SEVERE, "Failed to get connection. MSG: " + e.getMessage(), e);
        } catch (HttpException e) {
            Logger.getLogger("com.jalsario.auth").log(Level.SEVERE, "HTTP error. MSG: " + e.getMessage(), e);
        } catch (JSONException e) {
            Logger.getLogger("com.jalsario.auth").log(Level.SEVERE, "Json failed to parse reponse. MSG: " + e.getMessage(), e);
        } catch(Throwable e) {
            // Catching Throwable means the method itself never throws; runtime errors also end in
            // the failed-check result.
            Logger.getLogger("com.jalsario.auth").log(Level.SEVERE, "Unknown error. MSG: " + e.getMessage(), e);
        }
        
        
        return new Access(Access.Type.NOT_ALLOWED_FAILED_CHECK, 0);
        
    }
}
