package com.valtatec.duterte.activities;

import android.app.Activity;
import android.os.Bundle;

import com.valtatec.duterte.R;

public class OpenSourceActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opensourcelayout);
    }
}
