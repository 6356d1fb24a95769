package com.valtatec.duterte.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valtatec.duterte.R;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.network.api.ApiClient;
import com.valtatec.duterte.fragments.HomeFragment;
import com.valtatec.duterte.fragments.HotlineFragment;
import com.valtatec.duterte.fragments.MessagesFragment;
import com.valtatec.duterte.fragments.PublicEyeFragment;
import com.valtatec.duterte.fragments.WeatherFragment;
import com.valtatec.duterte.utils.FragmentTabManager;
import com.valtatec.duterte.utils.SessionManager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarBadge;
import com.roughike.bottombar.OnMenuTabClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.simple.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    public static boolean locationEnabled = false;
    //Fragment init
    private final int firstTab = 0;
    private final int secondTab = 1;
    private final int thirdTab = 2;
    private final int fourthTab = 3;
    private final int fifthTab = 4;

    protected Boolean requestingLocationUpdates;
    protected Location lastLocation;
    private static LayoutInflater layoutInflater = null;
    private BottomBar bottomBar;
    private FragmentTabManager pagerAdapter;
    PublicEyeFragment resultHandler;
    //Google APi Client Init
    GoogleApiClient googleApiClient;
    LocationRequest mLocationRequest;
    PendingResult<LocationSettingsResult> result;
    CallbackManager callbackManager;
    SessionManager session;
    HashMap<String, String> user;
    String user_id, name, birthday, gender;

    public static void markLocationEnabled(Activity activity) {
        locationEnabled = true;
    }

    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i("location-updates-sample", "Updating values from bundle");
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains("requesting-location-updates-key")) {
                requestingLocationUpdates =  savedInstanceState.getBoolean("requesting-location-updates-key");
            }

            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains("location-key")) {
                lastLocation = savedInstanceState.getParcelable("location-key");
            }
            if (savedInstanceState.keySet().contains("last-updated-time-string-key")) {
            }
            updateUI();

        }
    }

    private void updateUI()
    {
        Log.d("Update UI", "TRUE");

        if (lastLocation != null)
        {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            Log.d("mLastLocation.getLatitude()", lastLocation.getLatitude()+"");
            Log.d("mLastLocation.getLongitude()",lastLocation.getLongitude()+"");



            Constants.latitude = lastLocation.getLatitude();
            Constants.longitude = lastLocation.getLongitude();
            //Gets region

            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(Constants.latitude, Constants.longitude, 1);
                if (addresses == null || addresses.isEmpty())
                    return;
                Constants.locale = addresses.get(0).getAddressLine(1) +", "+addresses.get(0).getAddressLine(2);
                Constants.region = addresses.get(0).getAddressLine(0) +", "+ addresses.get(0).getAddressLine(1) +", "+addresses.get(0).getAddressLine(2) +", "+addresses.get(0).getAddressLine(3);

                System.out.println("addresses is " + addresses.get(0).getLocality() + addresses.get(0).getPostalCode());
                System.out.println("full_address is " + Constants.region);
                System.out.println("address is " + Constants.locale);


                System.out.println("addresses is " + addresses.get(0).getAddressLine(1) + ", " + addresses.get(0).getAddressLine(2));

                stopLocationUpdates();

            } catch (IOException e) {
                Log.d("ERROR", e + "");
                e.printStackTrace();
            }
        }
    }



    /*Function to show settings alert dialog */
    private void checkLocationSettings()
    {
        mLocationRequest = LocationRequest.create();

        mLocationRequest.setPriority(100);
        mLocationRequest.setInterval(30000L);
        mLocationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);


        builder.setAlwaysShow(true);

        result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode())
                {
                    case 0:
                        // Location settings are satisfied.
                        markLocationEnabled(MainActivity.this);
                        break;

                    case 6:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(MainActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /*On Connection Suspended*/
    @Override
    public void onConnectionSuspended(int i) {
        Log.d("LOCATION", "onConnectionSuspended");
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /** CALLBACK FOR LOCATION CHANGE **/
    @Override
    public void onLocationChanged(Location location) {
                this.lastLocation = location;
        updateUI();

    }

    /*On Connected*/
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("LOCATION", "onConnected");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSION_REQUEST_ACCESS_LOCATION_COARSE);
                // Once granted, the location comes through the restart or the updates asked on resume.
                return;
            }
        }
        if (lastLocation == null) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            updateUI();
        }
            if (requestingLocationUpdates)
                requestLocationUpdates();

    }

    /*On Connected Failed*/
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("LOCATION", "onConnectionFailed");

    }

    protected boolean fetchMessages(Context context, final String user_id) {
        try {

            ApiClient.get(context, String.format(Constants.messagesPath, user_id), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                    if(context!=null) {
                        Log.d("APP","getMessages request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {

                    Log.d("RESPONSE:", response.toString());
                    updateUnreadBadge(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {

                    error.printStackTrace();
                    if (context != null) {
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    public boolean hasPermission(String permission) {
        boolean hasPermission = false;
        String[] permissions = AccessToken.getCurrentAccessToken()
                .getPermissions()
                .toArray(new String[AccessToken.getCurrentAccessToken().getPermissions().size()]);
        Log.d("AccessToken.getCurrentAccessToken().getPermissions()", String.valueOf(AccessToken.getCurrentAccessToken().getPermissions()));
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(permission)) {
                hasPermission = true;
                break;
            }
        }

        return hasPermission;
    }
    public void updateUnreadBadge(String messagesData)
    {
        try {
            JSONArray jsonArray = (JSONArray) new JSONParser().parse(messagesData);
            // If we have messages
            if (jsonArray.size() > 0) {
                int unseen = 0;

                // Loop through the response
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject js = (JSONObject) jsonArray.get(i);
                    Object statusString = JsonUtils.valueOrDefault(js.get("status"),"");
                    if (statusString.toString().equals("0")) {
                        unseen++;
                    }
                }

                if (unseen > 0) {
                    BottomBarBadge badge = bottomBar.makeBadgeForTabAt(2, "#E53935", unseen);
                    badge.setTextSize(10);
                    badge.setTextColor(Color.parseColor("#ffffff"));
                    badge.show();
                    badge.setAnimationDuration(200);


                }
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();

        }


    }




    /*Function to build google Api Client */
    protected synchronized void buildGoogleApiClient() {
        Log.i("location-updates-sample", "Building GoogleApiClient");
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }
    @Override
    public void onBackPressed() {
        Runnable pressMenuKey = new Runnable() {
            @Override
            public void run() {
                Instrumentation instrumentation = new Instrumentation();
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
            }
        };
        new Thread(pressMenuKey).start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        requestingLocationUpdates = true;
        updateValuesFromBundle(savedInstanceState);

        buildGoogleApiClient();
        FacebookSdk.sdkInitialize(this);
        checkLocationSettings();
        if (googleApiClient != null)
            googleApiClient.connect();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (lacksLocationPermission()){
                    Log.d("REQUEST", "PERMISION 1");
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSION_REQUEST_ACCESS_LOCATION_COARSE);
            }
                }

            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {


                }

                @Override
                public void onCancel() {
                    LoginManager.getInstance().logOut();

                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(FacebookException exception) {
                    LoginManager.getInstance().logOut();

                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    startActivity(intent);
                    finish();
                }
            });
            if (!hasPermission("publish_actions")) {
                            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
            }

            resultHandler = PublicEyeFragment.newInstance();

            List<android.support.v4.app.Fragment> tabs = new ArrayList<android.support.v4.app.Fragment>(5);
            tabs.add(new HomeFragment());
            tabs.add(new WeatherFragment());
            tabs.add(new MessagesFragment());
            tabs.add(new HotlineFragment());
            tabs.add(resultHandler);

            pagerAdapter = new FragmentTabManager(getSupportFragmentManager(), R.id.container, tabs);

            session = new SessionManager(getApplicationContext());
            user = session.getUserData();

            user_id =user.get("profile_id");
            name = user.get("name");
            birthday = user.get("birthday");
            gender = user.get("gender");
            bottomBar = BottomBar.attach(this, savedInstanceState);
            bottomBar.a();
            bottomBar.c();
            bottomBar.b();

            bottomBar.setItems(R.menu.bottombar_menu);

            fetchMessages(this,user_id);

            bottomBar.setOnMenuTabClickListener(new OnMenuTabClickListener() {
                @Override
                public void onMenuTabSelected(int menuItemId) {

                    switch (menuItemId) {
                        case R.id.bottomBarItemOne:
                            pagerAdapter.switchTab(firstTab);
                            break;
                        case R.id.bottomBarItemThird:
                            pagerAdapter.switchTab(secondTab);
                            break;
                        case R.id.bottomBarItemFifth:
                            pagerAdapter.switchTab(thirdTab);
                            break;
                        case R.id.bottomBarItemSixth:
                            pagerAdapter.switchTab(fourthTab);
                            break;

                        case R.id.bottomBarItemSeventh:
                            pagerAdapter.switchTab(fifthTab);
                            break;
                    }
                }


                @Override
                public void onMenuTabReSelected(int menuItemId) {
                    if (menuItemId == R.id.bottomBarItemOne) {
                        pagerAdapter.popToRoot();
                    }
                }
            });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            Intent i = new Intent(getApplicationContext(), InformationActivity.class);
            startActivity(i);
        }
        else if (id == R.id.open_source_license) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/legal/"));
            startActivity(browserIntent);
        }
        else if (id == R.id.action_powered_by) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.payment-provider.example/"));
            startActivity(browserIntent);
        }


        else if (id == R.id.action_logout) {

                LoginManager.getInstance().logOut();
                Intent i = new Intent(getApplicationContext(), Login.class);
                startActivity(i);
                finish();
        }
        else if (id == R.id.action_exit) {

            finish();

        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /** Location UPDATE REQUESTS*/

    /*Function to create Location Request*/
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(60000L);
        mLocationRequest.setFastestInterval(30000L);
        mLocationRequest.setPriority(100);

    }

    private static final int MY_PERMISSION_REQUEST_ACCESS_LOCATION_COARSE = 1201;

    // Returns true when neither location permission has been granted yet.
    public boolean lacksLocationPermission() {
        Log.d("checkPermission", "checkPermission");
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED);
    }
    /*Function to check and update location settings*/
    protected void requestLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSION_REQUEST_ACCESS_LOCATION_COARSE);
                return;
            }
        }

        LocationServices.FusedLocationApi.requestLocationUpdates( googleApiClient, mLocationRequest, this);
    }

    /*Function to stop location updates*/
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    //on activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1888)
        {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode)
            {
                case 1000:
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            Toast.makeText(getApplicationContext(), "Location enabled by user!", Toast.LENGTH_LONG).show();
                            markLocationEnabled(this);

                            if (Constants.locale.equals("")) {
                                finish();
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (lacksLocationPermission()){
                                    requestPermissions(
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSION_REQUEST_ACCESS_LOCATION_COARSE);

                                }
                            }



                            break;

                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getApplicationContext(), "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                            checkLocationSettings();
                            break;
                    }
                    break;
            }
        }

    }


    //on pause
    protected void onPause() {
        super.onPause();
        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (googleApiClient.isConnected())
            stopLocationUpdates();
    }

    //on request permisions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case MY_PERMISSION_REQUEST_ACCESS_LOCATION_COARSE: {
                    Log.d("test", "test");

                    if (Constants.locale.equals("")) {
                        finish();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }
                    checkLocationSettings();

                }
            }
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    //on resume
    @Override
    public void onResume() {
        super.onResume();
        // Within {@code onPause()}, we pause location updates, but leave the
        // connection to GoogleApiClient intact.  Here, we resume receiving
        // location updates if the user has requested them.

        if (googleApiClient.isConnected() && requestingLocationUpdates) {
            requestLocationUpdates();
        }
    }

    /** Location Update ends **/

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("requesting-location-updates-key", requestingLocationUpdates);
        savedInstanceState.putParcelable("location-key", lastLocation);
        super.onSaveInstanceState(savedInstanceState);
        bottomBar.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();


        if (googleApiClient != null)
            googleApiClient.connect();

    }
    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

}
