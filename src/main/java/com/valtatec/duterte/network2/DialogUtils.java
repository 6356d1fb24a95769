/*
 * Builds Android dialogs. The first is a spinner progress dialog returned for the caller to show
 * and dismiss; the second is an alert that is shown at once and whose single button runs the given
 * listener.
 */
package com.valtatec.duterte.network2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
	
	public static ProgressDialog createProgressDialog(Context context, String message){
		
		ProgressDialog progressDialog = new ProgressDialog(context);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage(message);
	    progressDialog.setIndeterminate(true);
	    // Because the dialog is not cancelable, only the caller's dismiss call closes it.
	    progressDialog.setCancelable(false);
	    
	    return progressDialog;
	    
	}
	
	public static void showAlertDialog(Context context, String title, String message, Boolean status, DialogInterface.OnClickListener listener) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// With cancelling by touch outside and by the back key both disabled, the listener's
		// button is the only way to close the alert.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);

		alertDialog.setButton("", listener);

		// Showing Alert Message
		alertDialog.show();
	}
}
