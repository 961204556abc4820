/*
 * Wraps the app's default SharedPreferences, fetched once in the constructor from the Unity
 * activity's application context, so an instance can only be made after that activity exists. Each
 * getter returns the fallback when the key is absent. Each setter writes one key and commits
 * synchronously, blocking until the write finishes.
 */
package se.galvolin.rumble.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

public class LegacyDataMigrator {
    private SharedPreferences m_prefs;

    public LegacyDataMigrator() {
        m_prefs = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity.getApplicationContext());
    }

    public String getPreferenceString(String property, String fallback){
        return m_prefs.getString(property, fallback);
    }

    public void setPreferenceString(String property, String value){
        m_prefs.edit().putString(property, value).commit();
    }

    public boolean getPreferenceBoolean(String property, boolean fallback){
        return m_prefs.getBoolean(property, fallback);
    }

    public void setPreferenceBoolean(String property, boolean value){
        m_prefs.edit().putBoolean(property, value).commit();
    }

    public long getPreferenceLong(String property, long fallback){
        return m_prefs.getLong(property, fallback);
    }

    public void setPreferenceLong(String property, long value){
        m_prefs.edit().putLong(property, value).commit();
    }

    public int getPreferenceInt(String property, int fallback){
        // Reading a key that was stored as another type throws ClassCastException; for example, a
        // key written with setPreferenceLong and read here.
        return m_prefs.getInt(property, fallback);
    }

    public void setPreferenceInt(String property, int value){
        m_prefs.edit().putInt(property, value).commit();
    }
}
