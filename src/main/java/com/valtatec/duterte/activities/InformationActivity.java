/*
 * Shows the app's version name, read from its own package info, and counts taps on that text,
 * showing a toast on the twentieth tap.
 */
package com.valtatec.duterte.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatec.duterte.R;

@SuppressWarnings("ConstantConditions")
public class InformationActivity extends Activity {
    TextView versionView;
    /**
     * Counts taps for this instance only. It is not saved, so a recreated activity starts again at
     * zero.
     */
    int tapCount=0; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informationlayout);

        versionView= (TextView)findViewById(R.id.tvAppVersion); 
        
        PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionView.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        versionView.setOnClickListener(new View.OnClickListener() { 
                        @Override
                        public void onClick(View v) { 
                        	InformationActivity.this.tapCount++;
              
                            // This is an equality test, not at-least. The toast appears only on
                            // the 20th tap, and later taps show nothing because the count keeps
                            // rising.
                            if(tapCount==20){ 
                                Toast.makeText(InformationActivity.this, "This is my Toast message!",
                                        Toast.LENGTH_LONG).show(); 
                               
                            } 

                        } 
                    }); 
    }
}
