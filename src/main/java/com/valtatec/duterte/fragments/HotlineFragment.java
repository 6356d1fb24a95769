/*
 * Shows a screen with two tappable images that each try to start a phone call, after dealing with
 * the runtime CALL_PHONE permission. On Android M and later, a tap without the permission only
 * asks for it through requestPermission, so the user has to tap again once it is granted. With the
 * permission, or on older versions where it is fixed at install time, the tap builds an
 * ACTION_CALL intent and starts it. onRequestPermissionsResult reports the outcome with a toast by
 * checking the permission state again.
 */
package com.valtatec.duterte.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatec.duterte.R;

public class HotlineFragment extends Fragment {
    /**
     * Request code sent with the CALL_PHONE request; it is a boxed Integer and is unboxed to an
     * int when handed to ActivityCompat.requestPermissions.
     */
    static final Integer CALL_PERMISSION_REQUEST = 2;

    /**
     * Asks the system for one permission if it is not yet held, making the request through the
     * hosting activity with the permission wrapped in a one-element array. When the permission is
     * already held, it shows a toast naming it and requests nothing.
     */
    private void requestPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            }
        } else {
            Toast.makeText(getActivity(), permission + " is already granted.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates the layout, sets the toolbar title in white through an HTML font tag, and attaches
     * the call handlers to the two images; both handlers run the same steps.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_hotline, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(Html.fromHtml("<font color='#ffffff'>" + "Tap to Call" + "</font>"));


        ImageView hotline8888Button = (ImageView) v.findViewById(R.id.dial8888);
        ImageView hotline911Button = (ImageView) v.findViewById(R.id.dial911);

        hotline8888Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The runtime check applies only from Android M on; below that, permissions are
                // granted at install time, so the else branch goes straight to placing the call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check Permissions Now
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // No call is started on this path; the user must tap again after granting.
                        requestPermission(
                                Manifest.permission.CALL_PHONE, CALL_PERMISSION_REQUEST);
                    } else {

                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(""));
                            // Checks the permission once more right before startActivity; if it
                            // was revoked in between, the tap does nothing.
                            int permissionCheck = ActivityCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.CALL_PHONE);
                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                startActivity(callIntent);
                            }
                        } catch (Exception e) {
                            // Any exception from building or starting the intent, such as no
                            // activity being able to handle it, ends in this toast and a logged
                            // stack trace instead of a crash.
                            Toast.makeText(getContext(), "Your call has failed...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                } else {

                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(""));
                        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(),
                                Manifest.permission.CALL_PHONE);
                        // On versions before M, this check passes only when the manifest declares
                        // CALL_PHONE.
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            startActivity(callIntent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Your call has failed...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same flow as the handler above, attached to the second image.
        hotline911Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check Permissions Now
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(
                                Manifest.permission.CALL_PHONE, CALL_PERMISSION_REQUEST);
                    } else {

                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(""));
                            int permissionCheck = ActivityCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.CALL_PHONE);
                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                startActivity(callIntent);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "Your call has failed...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                } else {

                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(""));
                        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(),
                                Manifest.permission.CALL_PHONE);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            startActivity(callIntent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Your call has failed...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        return v;
    }

    /**
     * Reads the current state of the first requested permission instead of grantResults, and shows
     * a granted or denied toast accordingly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityCompat.checkSelfPermission(getContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

}
