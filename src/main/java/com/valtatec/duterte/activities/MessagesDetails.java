package com.valtatec.duterte.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatec.duterte.R;

public class MessagesDetails extends AppCompatActivity {
    TextView messageView;
    TextView dateView;
    ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getIntent().getExtras().getString("ID");
        String message = getIntent().getExtras().getString("MESSAGE");
        String created_time = getIntent().getExtras().getString("CREATED_TIME");
        String subject = getIntent().getExtras().getString("SUBJECT");

// display the back arrow button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(subject);


        messageView = (TextView) findViewById(R.id.tvmessage);
        dateView = (TextView) findViewById(R.id.tvDate);
        profileImage = (ImageView) findViewById(R.id.profile_image);

        messageView.setText(message);
        dateView.setText(created_time);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
