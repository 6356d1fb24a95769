/*
 * Signs the user in with Facebook and records their profile before opening MainActivity. On
 * Android 6 and above it first asks for fine location and phone-call permissions. It then
 * initialises the Facebook SDK and the SessionManager store. The LoginButton's result returns
 * through onActivityResult into callbackManager, which invokes the registered callback. On
 * success, a Graph "me" request fetches profile fields, which are saved to the session before
 * moving on. Permission answers arrive in onRequestPermissionsResult, which may ask again through
 * a dialog.
 */
package com.valtatec.duterte.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.valtatec.duterte.R;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Entry screen. When online and AccessToken.getCurrentAccessToken() is non-null, it goes straight to
 * MainActivity. Otherwise it waits for the login button.
 */
public class Login extends AppCompatActivity {

	/**
	 * Created in onCreate. onActivityResult depends on it, so it must exist before any login
	 * result comes back.
	 */
	CallbackManager callbackManager;
	LoginButton loginButton;
	SessionManager userStore;

	/**
	 * The same listener serves OK and Cancel, so it must tell them apart by the button id it
	 * receives.
	 */
	private void showAlertDialog(String message, DialogInterface.OnClickListener onClickListener) {
		new android.support.v7.app.AlertDialog.Builder(Login.this).setMessage(message).setPositiveButton("OK", onClickListener).setNegativeButton("Cancel", onClickListener).create().show();
	}


	/**
	 * Returns true only when both permissions are already granted. Otherwise it requests just the
	 * missing ones under request code 0 and returns false before the user answers.
	 */
	private boolean checkAndRequestPermissions() {
		int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		List<String> listPermissionsNeeded = new ArrayList<>();


		if (locationPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if(phonePermission != PackageManager.PERMISSION_GRANTED){
			listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),0);
			return false;
		}
		return true;
	}

	// True when a Wi-Fi or mobile connection is up
	private boolean isNetworkAvailable(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
		boolean wifiOnline = false;
		boolean mobileOnline = false;
		// Each network is matched by type name. Other types, such as Bluetooth or Ethernet, never
		// count as online.
		for (NetworkInfo ni : allNetworkInfo) {
			if ( ni.getTypeName().equalsIgnoreCase("WIFI") )
				if ( ni.isConnected() )
					wifiOnline = true;
			if ( ni.getTypeName().equalsIgnoreCase("MOBILE") )
				if ( ni.isConnected() )
					mobileOnline = true;
		}
		if ( !(wifiOnline || mobileOnline) ){
			return false;
		}else {
			return true;
		}
	}

	@Override

	protected void onActivityResult(int requestCode, int responseCode, final Intent intentData) {
		super.onActivityResult(requestCode, responseCode, intentData);
		// Forwarding the result lets the LoginButton callback fire. Without this, onSuccess,
		// onCancel and onError are never called.
		callbackManager.onActivityResult(requestCode, responseCode, intentData);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!checkAndRequestPermissions()){

			}
		}

		// The SDK is set up before the layout holding the LoginButton is set and before the access
		// token is checked.
		FacebookSdk.sdkInitialize(getApplicationContext());
		userStore = new SessionManager(getApplicationContext());
		setContentView(R.layout.activity_login);
		AppEventsLogger.activateApp(Login.this);
		callbackManager = CallbackManager.Factory.create();


		if (isNetworkAvailable()){
			if (AccessToken.getCurrentAccessToken() != null) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				Login.this.finish();
			}

		}else{
			// TRY AGAIN starts a fresh Login and finishes this one, so every check in onCreate
			// runs again.
			new AlertDialog.Builder(this)
					.setTitle("SORRY :-(")
					.setMessage(getString(R.string.internet_message))
					.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent refresh = new Intent(getApplicationContext(), Login.class);
							startActivity(refresh);//Start the same Activity
							Login.this.finish();
						}
					}).show();

		}
		loginButton = (LoginButton)findViewById(R.id.login_button);
		// These read permissions are asked for when the button starts a login.
		List<String> permissionNeeds = new ArrayList<>();
		permissionNeeds.add("public_profile");
		permissionNeeds.add("email");
		loginButton.setReadPermissions(permissionNeeds);

		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>(){

			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("onSuccess", loginResult.toString());

				// The token read here is the one the just-finished login made current.
				GraphRequest request = GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {

								// Fields are read and the session saved only when response.getError() is
								// null. Otherwise the user stays on this screen.
								if (response.getError() == null){
									Log.d("GraphResponse", response.getJSONObject().toString());

									// Each field defaults to an empty string, so saveSession
									// always gets non-null values when parsing is skipped or
									// fails.
									String name = "";
									String email= "";
									String photo ="";
									String cover = "";
									String id = "";
									String gender = "";
									String birth_day = "";

								try {
									// The org.json response is turned back into text and reparsed
									// with json-simple. The casts assume nested values are JSON
									// objects.
									org.json.simple.JSONObject data = (org.json.simple.JSONObject) new JSONParser().parse(response.getJSONObject().toString());
									if(data != null) {

										name = JsonUtils.valueOrDefault(data.get("name"), "").toString();
										id = JsonUtils.valueOrDefault(data.get("id"), "").toString();
										gender = JsonUtils.valueOrDefault(data.get("gender"), "").toString();
										birth_day = JsonUtils.valueOrDefault(data.get("birthday"), "").toString();
										email = JsonUtils.valueOrDefault(data.get("email"), "").toString();

										// The cover URL sits at cover.source, and the photo sits
										// two levels deeper at picture.data.url. A missing level
										// leaves the value empty.
										org.json.simple.JSONObject cover_data = (org.json.simple.JSONObject) data.get("cover");
										if (cover_data != null){
											cover = JsonUtils.valueOrDefault(cover_data.get("source"), "").toString();
										}else{cover = "";}
										org.json.simple.JSONObject picture_data = (org.json.simple.JSONObject) data.get("picture");
										if (picture_data != null){
											org.json.simple.JSONObject data_data = (org.json.simple.JSONObject) picture_data.get("data");
											if (data_data != null){
												photo = JsonUtils.valueOrDefault(data_data.get("url"), "").toString();
											}else{photo ="";}
										}else{photo = "";}

									}else{
										name = "";
										id = "";
										gender = "";
										birth_day = "";
										email = "";
										cover = "";
										photo = "";
									}


								} catch (ParseException e) {
									// A ParseException leaves any fields read so far as they are
									// and the rest empty, and the session is still saved below.
									e.printStackTrace();
								}

								// The argument order is name, cover, id, photo, gender, birthday,
								// email.
								userStore.saveSession(name, cover, id, photo, gender, birth_day, email);

								Intent intent = new Intent(getApplicationContext(), MainActivity.class);
								startActivity(intent);
								Login.this.finish();
								}
							}

						});

				Bundle parameters = new Bundle();
				// Only the fields named here are returned by the Graph request.
				parameters.putString("fields", "id,name,email,cover,picture,gender,birthday");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				// Cancel and error only log, so the user stays on this screen and can press the
				// button again.
				Log.d("onCancel", "onCancel");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d("onError", exception.toString());
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Code 0 is the request code used by checkAndRequestPermissions.
			case 0:

				// It looks only at grantResults[0], the first permission in the request. If
				// location was missing, that is location; otherwise it is phone calls.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					break;
				} else {

					// Rationale is true when a permission was denied without "don't ask again". In
					// that case a dialog offers to ask again; otherwise a toast points to
					// settings.
					if ( ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.ACCESS_FINE_LOCATION)

							|| ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.CALL_PHONE) ) {
						showAlertDialog("Location, Camera, and Phone Permission is required for this app",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// OK re-runs the request. Cancel falls through the
												// switch and does nothing.
												checkAndRequestPermissions();
												break;
										}
									}
								});
					} else {
						Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
		}
	}



}
