/*
 * Stores small app settings in the default SharedPreferences and writes each one with commit, so
 * it is on disk when the call returns. The help and main flags read true until saved; width and
 * height read 0 until saved. The width and height save methods write only while the stored value
 * is still 0 or less, so the first positive size is kept: saveWidth 720 and then 1080 leaves 720.
 */
package co.jp.seltefen.pinyin.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {
	public static void saveVolume(Context applicationContext, int vol) {
		PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putInt("vol", vol).commit();
	}
	
	public static void saveHelpShown(Context applicationContext, boolean helpShown) {
		PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean("help", helpShown).commit();
	}
	
	public static boolean isHelpShown(Context applicationContext){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return prefs.getBoolean("help", true);
	}
	
	public static void saveWidth(Context applicationContext, int w){
		if( getWidth(applicationContext) <= 0){
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			prefs.edit().putInt("width", w).commit();
		}
	}
	public static void saveMainShown(Context applicationContext, boolean b){
		PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean("main", b).commit();
	}
	public static boolean isMainShown(Context applicationContext){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return prefs.getBoolean("main", true);
	}
	public static int getWidth(Context applicationContext) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return prefs.getInt("width",0);
	}
	public static void saveHeight(Context applicationContext, int h){
		if( getHeight(applicationContext) <= 0){
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			// Saving and reading both use the key "heigth", so they stay in step. Renaming only
			// one of them would lose stored heights.
			prefs.edit().putInt("heigth", h).commit();
		}
	}
	public static int getHeight(Context applicationContext) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return prefs.getInt("heigth",0);
	}	
	
}
