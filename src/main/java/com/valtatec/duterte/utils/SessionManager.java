/*
 * Stores the signed-in user's profile fields in the app-private "Session" shared preferences and
 * reads them back as a map that uses the same keys.
 */
package com.valtatec.duterte.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

@SuppressLint("CommitPrefEdits")
public class SessionManager {

	SharedPreferences preferences;
	Context context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	SharedPreferences.Editor editor;

	public SessionManager(Context context) {
		this.context = context;
		preferences = this.context.getSharedPreferences("Session",
				PRIVATE_MODE);
		// One editor is created per instance and reused by every saveSession call.
		editor = preferences.edit();
	}

	public HashMap<String, String> getUserData() {
		HashMap<String, String> data = new HashMap<String, String>();

		// Keys never saved come back as null, so before any saveSession the map holds seven
		// entries, all null.
		data.put("name", preferences.getString("name", null));
		data.put("cover_url", preferences.getString("cover_url", null));
		data.put("profile_id", preferences.getString("profile_id", null));
		data.put("propic_url", preferences.getString("propic_url", null));
		data.put("gender", preferences.getString("gender", null));
		data.put("birthday", preferences.getString("birthday", null));
		data.put("email", preferences.getString("email", null));

		return data;
	}

	public void saveSession(String name, String cover_url,
			String profile_id, String propic_url,
			String gender, String birthday, String email) {
		// The IsLoggedIn flag is written here, but getUserData does not return it.
		editor.putBoolean("IsLoggedIn", true);
		editor.putString("name", name);
		editor.putString("cover_url", cover_url);
		editor.putString("profile_id", profile_id);
		editor.putString("propic_url", propic_url);
		editor.putString("gender", gender);
		editor.putString("birthday", birthday);
		editor.putString("email", email);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}
}
