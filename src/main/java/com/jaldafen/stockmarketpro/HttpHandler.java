/*
 * Sends a GET to the given address and reads the whole response body as UTF-8 text. It returns
 * that text as one string, or null when opening, the request or the read throws.
 * HttpURLConnection's getInputStream also throws on an error status, so that case gives null too.
 */
package com.jaldafen.stockmarketpro;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    /**
     * Sends a GET to the address and returns the body, or null when the request fails.
     */
    public String makeServiceCall(String reqUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine drops line endings, so each line gets '\n' again. A non-empty body
            // therefore always ends in '\n', and an empty body gives "".
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            Log.e("HttpHandler", "Request failed: " + e.getMessage());
            return null;
        }
    }
}
