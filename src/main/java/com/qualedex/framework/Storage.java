package com.qualedex.framework;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.qualedex.dots.Dots;
import com.qualedex.dots.GameConstants;
import com.qualedex.dots.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds what the game's server says about the internal ad (the ad page, its target in the store,
 * the download page and the publisher's page) and the newest version's code. A null URL means
 * that the default from the string resources is used.
 */
public class Storage {

    private static final int TIMEOUT = 3000;

    private Dots app;
    public boolean playServicesAvailable;
    // Written by fetch on the game thread and read on the UI thread.
    public volatile String publisher;
    public volatile String targetUrl;
    public volatile String downloadUrl;
    public volatile String adUrl;
    /**
     * The newest version's code the server announced, 0 when unknown.
     */
    public volatile int versionCode;

    /*
     * browserAvailable is not needed here: whether a link can be opened is decided by the caller.
     */
    public Storage(Dots app, boolean playServicesAvailable, boolean browserAvailable) {
        this.app = app;
        this.playServicesAvailable = playServicesAvailable;
    }

    public String getDefaultPublisher() {
        // Store links need Play Services, otherwise the web page is used.
        if(playServicesAvailable) return app.getRString(R.string.defaultPublisherMarket);
        return app.getRString(R.string.defaultPublisherWeb);
    }

    public String getDefaultTargetURL() {
        if(playServicesAvailable) return app.getRString(R.string.defaultTargetMarket);
        return app.getRString(R.string.defaultTargetWeb);
    }

    public String getDefaultAdURL() {
        return app.getRString(R.string.defaultAdUrl);
    }

    /*
     * Fetches the properties for name from the game's server. Blocks, so it must not run on the
     * UI thread. On any failure the stored values are kept and false is returned.
     */
    public boolean fetch(String name) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(String.format(Locale.ROOT, app.getRString(R.string.serverUrl), name));
            if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Storage - fetching " + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Storage - fetch failed: HTTP " + connection.getResponseCode());
                return false;
            }
            Properties properties = new Properties();
            InputStream in = connection.getInputStream();
            try {
                properties.load(in);
            }
            finally {
                in.close();
            }
            // All keys must be there. An empty value stands for null, that is the default.
            String[] keys = {"publisher", "targetUrl", "downloadUrl", "adUrl", "versionCode"};
            for(String key : keys) {
                if(properties.getProperty(key) == null) {
                    if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Storage - fetch failed: no " + key);
                    return false;
                }
            }
            // Parsed before anything is set, so bad data changes nothing.
            int newVersionCode = Integer.parseInt(properties.getProperty("versionCode").trim());
            publisher = emptyToNull(properties.getProperty("publisher"));
            targetUrl = emptyToNull(properties.getProperty("targetUrl"));
            downloadUrl = emptyToNull(properties.getProperty("downloadUrl"));
            adUrl = emptyToNull(properties.getProperty("adUrl"));
            versionCode = newVersionCode;
            if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Storage - fetched versionCode = " + versionCode + ", adUrl = " + adUrl);
            return true;
        }
        catch (IOException | RuntimeException e) {
            // RuntimeException covers a malformed versionCode or serverUrl.
            if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Storage - fetch failed: " + e);
            return false;
        }
        finally {
            if(connection != null) connection.disconnect();
        }
    }

    private static String emptyToNull(String value) {
        value = value.trim();
        return value.length() == 0 ? null : value;
    }

    public void storePreferences(SharedPreferences.Editor editor) {
        // Keys must match retrievePreferences, saveState and restoreState. putString with null
        // removes the key, which reads back as null.
        editor.putString("storagePublisher", publisher);
        editor.putString("storageTargetUrl", targetUrl);
        editor.putString("storageDownloadUrl", downloadUrl);
        editor.putString("storageAdUrl", adUrl);
        editor.putInt("storageVersionCode", versionCode);
    }

    public void retrievePreferences(SharedPreferences prefs) {
        publisher = prefs.getString("storagePublisher", null);
        targetUrl = prefs.getString("storageTargetUrl", null);
        downloadUrl = prefs.getString("storageDownloadUrl", null);
        adUrl = prefs.getString("storageAdUrl", null);
        versionCode = prefs.getInt("storageVersionCode", 0);
    }

    public void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            publisher = savedInstanceState.getString("storagePublisher");
            targetUrl = savedInstanceState.getString("storageTargetUrl");
            downloadUrl = savedInstanceState.getString("storageDownloadUrl");
            adUrl = savedInstanceState.getString("storageAdUrl");
            versionCode = savedInstanceState.getInt("storageVersionCode", 0);
        }
        // Without saved state, the values from the preferences are kept.
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putString("storagePublisher", publisher);
        state.putString("storageTargetUrl", targetUrl);
        state.putString("storageDownloadUrl", downloadUrl);
        state.putString("storageAdUrl", adUrl);
        state.putInt("storageVersionCode", versionCode);
        return state;
    }

}
