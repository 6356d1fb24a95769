/*
 * Runs a screen where the user photographs an incident, picks a category and submits it with
 * profile data and coordinates. onCreateView inflates the layout, loads the user's profile from
 * SessionManager, wires listeners in bindViews, builds the Google API client and starts a
 * location-settings check; onStart and onStop connect and disconnect that client. A successful
 * settings check sets the static locationReady flag, which the preview tap needs before it opens
 * the camera. A capture returned in onActivityResult reveals the category buttons, each of which
 * sets reportType/reportSubtype and opens the disclaimer, whose Submit button calls sendIncident;
 * handleResponse then shows the outcome.
 */
package com.valtatec.duterte.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.valtatec.duterte.R;
import com.valtatec.duterte.activities2.IncidentActivity;
import com.valtatec.duterte.network2.BitmapUtils;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.utils.SessionManager;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.HashMap;

public class PublicEyeFragment extends IncidentActivity
        implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so every instance shares these; they start at 0.0 and change only in onConnected
     * when a last known location exists.
     */
    static double latitude = 0.0;
    static double longitude = 0.0;
    /**
     * Static and set true only by enableLocation; nothing here sets it back to false, so once one
     * settings check succeeds the preview tap stays enabled for the life of the process.
     */
    public static boolean locationReady = false;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    /**
     * Holds the pending location-settings check started in checkLocationSettings; its callback
     * runs later, not during the call.
     */
    PendingResult<LocationSettingsResult> locationResult;
    SessionManager prefs;
    /**
     * Filled in onCreateView; HashMap.get returns null for a missing key, so any of the four
     * profile strings below may be null.
     */
    HashMap<String, String> profile;

    String profileId, userName;
    String birthday, gender;
    private ImageView previewImage;
    private ImageView cameraButton;
    private LinearLayout buttonsLayout;
    private ImageView goodButton;
    private ImageView badButton;
    private ImageView theftButton;
    private LinearLayout reportNowLayout;

    /**
     * Thumbnail from the last capture; it stays null until onActivityResult receives one and is
     * encoded only when Submit is pressed.
     */
    private Bitmap photo;
    private View rootView;

    /**
     * Both start empty and are set by the category buttons just before showDisclaimer, so the
     * disclaimer always submits the most recent choice.
     */
    String reportType = "";
    String reportSubtype = "";

    public PublicEyeFragment() {}

    /**
     * Factory with no arguments; the screen's state comes from onCreateView, not from a bundle.
     */
    public static PublicEyeFragment newInstance() {

        return new PublicEyeFragment();
    }

    /**
     * The activity argument is not read; the call only flips the shared flag.
     */
    public static void enableLocation(Activity activity){
        locationReady = true;
    }

    /**
     * Both result dialogs use this listener; it only logs, and the dialog closes by itself when
     * the button is pressed.
     */
    public class PostOkClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            Log.d("OnPostOKClickDialog", "OnPostOKClickDialog");
        }
    };

    /**
     * Requests the permission under the given code when it is missing; both branches make the same
     * request. When it is already granted it toasts the raw permission string, e.g.
     * "android.permission.CAMERA is already granted."
     */
    private void requestPermission(String permissionName, Integer permissionRequestCode){
        if (ContextCompat.checkSelfPermission(getActivity(),
                permissionName) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permissionName)) {

                // No explanation is shown; the permission is requested directly.
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),new String[]{permissionName},permissionRequestCode);

            } else {

                // No explanation needed, we can request the permission.
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),new String[]{permissionName},permissionRequestCode);
            }
        }else{
            Toast.makeText(getActivity(),
                    permissionName + " is already" +
                            " granted.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Called from onCreateView and again after the 1201 location request is granted; it needs
     * apiClient already built, so it must run after the builder in onCreateView.
     */
    private void checkLocationSettings() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        // Intervals are in milliseconds: 30 * 1000L = 30000 ms between updates, and updates no
        // closer than 5000 ms.
        locationRequest.setInterval(30 * 1000L);
        locationRequest.setFastestInterval(5 * 1000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Makes the resolution dialog offer only turning location on, without a "never" choice.
        builder.setAlwaysShow(true);
        locationResult = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        locationResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Only codes 0 and 6 are handled; any other status falls through silently and
                // locationReady keeps its value.
                switch (status.getStatusCode()) {
                    case 0: // location settings are satisfied
                        enableLocation(getActivity());
                        break;
                    case 6: // a resolution by the user is required
                        // The resolution dialog reports back under request code 1000; if it cannot
                        // be launched, the exception is swallowed and locationReady stays unset.
                        try {
                            // Ask the user to turn on location.
                            status.startResolutionForResult(getActivity(), 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });

    }

    // Connection suspended: nothing to do.
    @Override
    public void onConnectionSuspended(int i) {

    }

    // Connected: read the last known location if a location permission is granted.
    @Override
    public void onConnected(Bundle bundle) {
        // From Android M on, runtime permissions apply, so the read is skipped unless at least one
        // of fine or coarse location is granted; below M the check is bypassed and the read always
        // runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // getLastLocation can return null when no fix is cached; then latitude and longitude keep
        // their previous values, 0.0 on first use.
        Location userLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (userLocation != null) {
            latitude = userLocation.getLatitude();
            longitude = userLocation.getLongitude();
        }
    }

    // Connection failed: nothing to do.
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The server's code is compared as a string, so a missing code becomes "" and takes the FAILED
     * branch. A JSON null body yields temp == null and shows nothing; a body that is not JSON shows
     * the FAILED dialog.
     */
    @Override
    public void handleResponse(String response) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject temp = (JSONObject) parser.parse(response);

            if(temp != null) {
                String message = JsonUtils.valueOrDefault(temp.get("message"), "").toString();
                String code =    JsonUtils.valueOrDefault(temp.get("code"),"").toString();

                // On success the preview goes back to the placeholder and both layouts are hidden,
                // the same state as an empty capture, so another report starts with a new photo.
                if (code.equals("0")) {
                    DialogUtils.showAlertDialog(getContext(), "SUCCESS", message, false, new PostOkClickListener());
                        previewImage.setImageResource(R.drawable.publiceye);
                        previewImage.setScaleType(ImageView.ScaleType.CENTER);
                        buttonsLayout.setVisibility(View.INVISIBLE);
                        reportNowLayout.setVisibility(View.INVISIBLE);

                } else {
                    DialogUtils.showAlertDialog(getContext(), "FAILED", message, false, new PostOkClickListener());
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            DialogUtils.showAlertDialog(getContext(), "FAILED", "Something went wrong. Please try again.", false, new PostOkClickListener());
        }
    }

    /**
     * Needs rootView already inflated, which is why onCreateView calls it right after inflate. The
     * camera icon and the preview both go to onClick below; the category buttons use their own
     * listeners.
     */
    public void bindViews() {

        previewImage = (ImageView) rootView.findViewById(R.id.preview);
        cameraButton = (ImageView) rootView.findViewById(R.id.imgCam);
        cameraButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);

        buttonsLayout = (LinearLayout)rootView.findViewById(R.id.pubButtons);
        goodButton = (ImageView)rootView.findViewById(R.id.btnGood);
        badButton = (ImageView) rootView.findViewById(R.id.btnBad);
        theftButton = (ImageView) rootView.findViewById(R.id.btnTheft);
        reportNowLayout = (LinearLayout) rootView.findViewById(R.id.reportnow);
        // The submit area stays hidden until a photo arrives in onActivityResult; buttonsLayout
        // keeps whatever visibility the layout gives it.
        reportNowLayout.setVisibility(View.INVISIBLE);

        badButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportType = "COMPLAIN";
                // Clearing the subtype keeps one left over from an earlier crime choice out of a
                // complaint.
                reportSubtype = "";
                // Show Dialog for Disclaimer
                showDisclaimer();
            }
        });

        goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportType = "COMMEND";
                reportSubtype = "";
                // Show Dialog for Disclaimer
                showDisclaimer();
            }
        });

        theftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chain of ifs below copies the picked label into reportSubtype, so it always
                // equals options[which]; e.g. which = 2 gives "Theft". reportType is "CRIME" for
                // every choice.
                final String[] options = new String[] {"Illegal Drugs", "Robbery", "Theft", "Kidnapping", "Carnapping", "Assault", "Wanted Criminal", "Others"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Set the dialog title
                builder.setTitle("Select incident type")
                        .setItems(options, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                reportType = "CRIME";
                                if(options[which].equals("Illegal Drugs")) {
                                    reportSubtype = "Illegal Drugs";
                                }
                                if(options[which].equals("Robbery")) {
                                    reportSubtype = "Robbery";
                                }
                                if(options[which].equals("Theft")) {
                                    reportSubtype = "Theft";
                                }
                                if(options[which].equals("Kidnapping")) {
                                    reportSubtype = "Kidnapping";
                                }
                                if(options[which].equals("Carnapping")) {
                                    reportSubtype = "Carnapping";
                                }
                                if(options[which].equals("Assault")) {
                                    reportSubtype = "Assault";
                                }
                                if(options[which].equals("Wanted Criminal")) {
                                    reportSubtype = "Wanted Criminal";
                                }
                                if(options[which].equals("Others")) {
                                    reportSubtype = "Others";
                                }

                                // Show Dialog for Disclaimer
                                showDisclaimer();

                            }
                        });

                builder.create().show();
            }
        });
    }

    /**
     * Submit sends the current reportType, reportSubtype and photo together with the profile
     * fields; the negative button only closes the dialog.
     */
    public void showDisclaimer() {
        new AlertDialog.Builder(getContext())
                .setTitle("PLEASE READ: DISCLAIMER")
                .setMessage(getContext().getString(R.string.disclaimer_message))
                .setIcon(android.R.drawable.ic_dialog_alert)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The coordinates and region come from Constants, not from this class's
                        // latitude and longitude fields, and the photo is encoded at the moment
                        // Submit is pressed.
                        sendIncident(getContext(), profileId, userName, reportType, reportSubtype, BitmapUtils.encodeBitmap(photo), birthday, gender, Constants.latitude, Constants.longitude,
                                Constants.region,new PublicEyeFragment.PostOkClickListener());

                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.

                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Returns true only when neither fine nor coarse location is granted, so true means location
     * must still be requested; the preview branch of onClick relies on this.
     */
    public boolean checkPermission() {
        Log.d("checkPermission","checkPermission");
        if ((android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                && (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 1888 is the code every camera launch in this class uses; other request codes are ignored
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("resultCode",resultCode +"");

        // Any result other than RESULT_CANCELED from the camera request is handled.
        if (requestCode == 1888 && resultCode != Activity.RESULT_CANCELED) {

            // With ACTION_IMAGE_CAPTURE and no output URI, the camera app returns a small bitmap
            // under the "data" extra; with no extras the screen resets to the placeholder.
            if (data.getExtras() != null){
                //Get image after submitting photo
                photo = (Bitmap) data.getExtras().get("data");
                previewImage.setImageBitmap(photo);
                previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Showing both layouts is what lets the user pick a category and submit.
                buttonsLayout.setVisibility(View.VISIBLE);
                reportNowLayout.setVisibility(View.VISIBLE);
            }else {
                //Set to default photo
                previewImage.setImageResource(R.drawable.publiceye);
                previewImage.setScaleType(ImageView.ScaleType.CENTER);
                buttonsLayout.setVisibility(View.INVISIBLE);
                reportNowLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {


        // The camera icon and the preview are the only views registered with this listener, and
        // both end in the same camera launch.
        switch (view.getId()) {

            // On M and later a missing CAMERA permission triggers a request under 1205 and stops;
            // the grant handler then launches the camera, so the user need not tap again.
            case R.id.imgCam:
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(android.Manifest.permission.CAMERA, 1205);

                        return;

                    }else{
                        //Capture image
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, 1888);
                    }
                }else{

                    //Capture image
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 1888);
                }

                break;

            // Does nothing until locationReady is set. If location is missing it asks for both
            // permissions under 1201, whose grant reruns checkLocationSettings rather than opening
            // the camera, so the user must tap again to capture.
            case R.id.preview:
                if (locationReady) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            //Ask for location permission
                            requestPermissions(new String[]{
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION}, 1201);
                        } else {
                            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermission(android.Manifest.permission.CAMERA, 1205);
                                return;
                            } else {
                                //Capture image
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(cameraIntent, 1888);
                            }
                        }
                    } else {
                        Log.d("cameraIntent","cameraIntent");
                        //Capture image
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, 1888);

                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_public_eye, container, false);

        // Profile values are read once, when the view is created, and reused for every submission
        // from this screen.
        prefs = new SessionManager(getContext());
        profile = prefs.getUserData();
        profileId = profile.get("profile_id");
        userName = profile.get("name");
        birthday = profile.get("birthday");
        gender = profile.get("gender");

        bindViews();

        // Built here but connected only in onStart; onConnected then reads the last location.
        apiClient = new GoogleApiClient.Builder(getActivity())

                /*The addConnectionCallBacks is required because the class that we are using is implementing 2 interfaces in which
                * one of them has 2 abstract methods and if we are implementing it we have to implement all the methods so we are
                * using this method to get the callback*/
                .addConnectionCallbacks(this)


                /*The addOnConnectionFailedListener is used to get the callback from another abstract method implementing Onconnectionfailurelistener*/
                .addOnConnectionFailedListener(this)

                /*The next 2 lines register the APIs used by this client*/
                .addApi(AppIndex.API)
                .addApi(LocationServices.API)
                .build();


        // Starts the settings check when the view is created, so location can be enabled before
        // the first preview tap.
        checkLocationSettings();

        return rootView;
    }


    /**
     * Only permissions[0] is checked, and by a fresh checkSelfPermission rather than grantResults;
     * for 1201, whose first entry is coarse location, a coarse grant alone counts as granted. An
     * empty array, as when a request is interrupted, takes the denied branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(getContext(), permissions[0]) ==  PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {

                case 1201: {
                    Log.d("test","test");

                    checkLocationSettings();

                    break;
                }
                case 1205:
                {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // resolveActivity returns null when no app can take pictures; then nothing
                    // launches, yet the "Permission granted" toast below still shows.
                    if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(intent, 1888);
                    }

                    break;
                }
            }

            // Shown for every request code once the first permission is granted, including codes
            // the switch does not handle.
            Toast.makeText(getActivity(),
                    "Permission granted",
                    Toast.LENGTH_SHORT)
                    .show();

        } else {

            Toast.makeText(getActivity(),
                    "Permission denied",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    //Connection start and stop for Google API
    @Override
    public void onStart() {
        super.onStart();

        // Connecting triggers onConnected or onConnectionFailed; both callbacks were registered on
        // the builder in onCreateView.
        apiClient.connect();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the connect in onStart, so the client is only connected while the screen is
        // started.
        apiClient.disconnect();
    }
}
