/*
 * Fetches a URL with an HTTP GET and returns the body as a UTF-8 string, or "" when the request,
 * the status or the reading fails; errors are only logged.
 */
package com.dalrario.mmtv.pyar;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JSONDownloader {

    public static String download(String url) {
        String result = "";
        //http get
        InputStream isStream = null;

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet= new HttpGet(url);

            HttpResponse response= httpClient.execute(httpGet); HttpEntity entity = response.getEntity();
            // An error status leaves isStream null, so the result stays "".
            if (response.getStatusLine().getStatusCode() / 100 == 2) {
                isStream= entity.getContent();
            }
        } catch(Exception e) {
            Log.e("json_downloader", "Error in http connection "+e.toString());
        }

//convert response to string
        try {
            BufferedReader reader= new BufferedReader(new InputStreamReader(isStream,"UTF-8"));
            StringBuilder stringBuilder= new StringBuilder();
            String aline= null;

            while((aline= reader.readLine()) != null){
                // Each line is re-appended with a newline, so any line ending becomes \n and the
                // body gains a trailing newline.
                stringBuilder.append(aline+"\n");

            } isStream.close();
            result= stringBuilder.toString();
        } catch(Exception e) {
            Log.e("json_downloader", "Error converting result "+e.toString());
        } finally {
            // Releases the connection, and the stream on it, however the read ended.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
