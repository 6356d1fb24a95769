/*
 * Shows a captioned picture screen: a one-time showcase hint points at the header image, the
 * picture is picked from two drawables by whether the "ID" extra is even or odd, and a vertical
 * list of Caption items sits under a pull-to-refresh layout. The end of onCreate and every pull go
 * through resetList, which empties the shared list, tells the adapter and stops the spinner. The
 * adapter's like and unlike callbacks do nothing here.
 */
package com.valtatec.duterte.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.valtatec.duterte.R;
import com.valtatec.duterte.adapters.CaptionAdapter;
import com.valtatec.duterte.models.Caption;

import java.util.ArrayList;
import java.util.List;

public class CaptionThis extends AppCompatActivity {


    private RecyclerView recyclerView;
    private CaptionAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by reference with the adapter, so changes made here show only after
     * notifyDataSetChanged.
     */
    private List<Caption> captions;
    ImageView imageView;
    int captionId;

    /**
     * Needs adapter and swipeRefresh to be set already, which is why its first call is the last
     * step of onCreate.
     */
    private void resetList() {
        captions.clear();

        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caption_this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        // This view will be targeted
        ViewTarget target = new ViewTarget(R.id.imgCaptionThis, this);

        // singleShot ties the hint to the id 42, so ShowcaseView shows it only the first time that
        // id is used by the app.
        new ShowcaseView.Builder(this)
                .setTarget(target)
                .setContentTitle("Swipe to navigate")
                .setContentText("Swipe left or right to view available posts.")
                .singleShot(42L)
                .build();



        imageView = (ImageView) findViewById(R.id.imageView6);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // getInt gives 0 when "ID" is absent, and 0 counts as even below.
        captionId  = b.getInt("ID");

        // Even IDs such as 4 load the captionthis drawable and odd ones such as 7 load duterte2; a
        // negative odd ID like -3 gives -1 here, so it also takes the odd branch.
        if(captionId%2 == 0){
            Glide.with(getApplicationContext()).load(R.drawable.captionthis)
                    .into(imageView);
        }else{
            Glide.with(getApplicationContext()).load(R.drawable.duterte2)
                    .into(imageView);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        captions = new ArrayList<>();
        adapter = new CaptionAdapter(getApplicationContext(), captions) {
            @Override
            public void onCaptionLiked(LikeButton likeButton, String id) {
            }

            @Override
            public void onCaptionUnliked(LikeButton likeButton, String id) {
            }
        };
        recyclerView.setAdapter(adapter);

        swipeRefresh.setProgressViewOffset(false, 0, 100);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorRed));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetList();
            }
        });
        resetList();

    }

}
