package com.valtatec.duterte.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.c;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ak;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.q;
import com.facebook.t;
import com.facebook.u;
import com.valtatec.duterte.R;
import com.valtatec.duterte.adapters.CommentAdapter;
import com.valtatec.duterte.models.Comment;
import com.valtatec.duterte.network2.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments of one post, whose id comes in the "FB_ID" extra. It loads on create and
 * again on every swipe refresh.
 */
public class FacebookComments extends c implements View.OnTouchListener {
    private Toolbar toolbar;
    private TextView titleView;

    private String commentIds[];
    private String commentMessages[];
    private String commentLikeCounts[];
    private String commentTimes[];

    private String authorNames[];
    private String authorPictures[];

    private List<Comment> comments;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    private CommentAdapter commentAdapter;

    String postId;

    String likeCount;

    /**
     * Puts the post's total like count in the title, then fills parallel arrays and the Comment
     * list from comments.data. An empty data array leaves the earlier list on screen. Only the id,
     * message, author name and picture reach Comment. Times and like counts stay in the arrays.
     * Parse errors are only printed.
     */
    public void parseComments(String jsonString){

        try {
            org.json.a.c json = (org.json.a.c) new org.json.a.a.b_2().a(jsonString);

            if (json != null) {
                org.json.a.c data = (org.json.a.c)json.get("likes");

                if(data != null) {
                    data = (org.json.a.c)data.get("summary");
                    if(data != null) {

                        Object obj;

                        obj = data.get("total_count");
                        likeCount = JsonUtils.optString(obj, "").toString();
                        titleView.setText(likeCount+" like this");
                    }
                }

                data = (org.json.a.c)json.get("comments");
                if(data != null){
                    org.json.a.a_2 mArray;

                    mArray = (org.json.a.a_2)data.get("data");
                    if(mArray.size() > 0){
                        commentIds = new String[mArray.size()];
                        commentMessages= new String[mArray.size()];
                        commentLikeCounts = new String[mArray.size()];
                        commentTimes = new String[mArray.size()];
                        authorNames = new String[mArray.size()];
                        authorPictures = new String[mArray.size()];

                        // Cleared before refilling so that a refresh replaces the list instead of
                        // appending to it.
                        comments.clear();
                        for(int i = 0; i < mArray.size(); i++){
                            org.json.a.c arrItem = (org.json.a.c) mArray.get(i);
                            Object obj;

                            // Id
                            obj = arrItem.get("id");
                            commentIds[i] = JsonUtils.optString(obj, "").toString();

                            // Message
                            obj = arrItem.get("message");
                            commentMessages[i] = JsonUtils.optString(obj, "").toString();

                            // Time
                            obj = arrItem.get("created_time");
                            commentTimes[i] = JsonUtils.optString(obj, "").toString();

                            // From
                            data = (org.json.a.c)arrItem.get("from");
                            if(data != null){
                                // Name
                                obj = data.get("name");
                                authorNames[i] = JsonUtils.optString(obj, "").toString();
                                // Profile picture
                                org.json.a.c temp = (org.json.a.c)((org.json.a.c)data.get("picture")).get("data");
                                obj = temp.get("url");
                                authorPictures[i] = JsonUtils.optString(obj, "").toString();
                            }

                            // Likes
                            data = (org.json.a.c)arrItem.get("likes");
                            if(data != null){
                                data = (org.json.a.c)data.get("summary");
                                obj = data.get("total_count");
                                commentLikeCounts[i] = JsonUtils.optString(obj, "").toString();
                            }

                            Comment comment = new Comment(commentIds[i], commentMessages[i], authorNames[i], authorPictures[i]);
                            comments.add(comment);
                        }
                        // Notified once, after every item has been added.
                        commentAdapter.notifyDataSetChanged();
                    }
                }

            }

        } catch (org.json.a.a.c e) {
            e.printStackTrace();
        }
    }

    public void loadComments() {
        Bundle params = new Bundle();
        // This nesting must match the keys read in parseComments: likes.summary.total_count, plus
        // id, message, created_time and from{name, picture} under comments.data.
        params.putString("fields", "likes.summary(true),comments{likes.summary(true),message,id,created_time,from{name,picture}}");

        q request = new q(
                com.facebook.a_2.a(), "/" + postId,
                params, u.GET,
                new q.b_2() {
                    @Override
                    public void a(t response) {
                        // The spinner stops whether the request succeeded or not.
                        swipeRefresh.setRefreshing(false);
                        Log.d("Response", response.b().toString());
                        // The body is parsed only when a() is null; otherwise it is just logged.
                        if(response.a() == null){
                            String post = response.b().toString();
                            parseComments(post);
                        }

                    }
                }
        );
        request.j();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_comments);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.toolbar_title);
        a(toolbar);

        // The "FB_ID" extra must be present; it becomes the request path.
        postId = getIntent().getExtras().getString("FB_ID");

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.b(1); // vertical
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new ak());

        // The adapter shares this list instance, so parseComments changes it in place and never
        // replaces it.
        comments = new ArrayList<Comment>();
        commentAdapter = new CommentAdapter(getApplicationContext(), comments);
        recyclerView.setAdapter(commentAdapter);

        swipeRefresh.a(false, 0, 100);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.b_2() {


            @Override
            public void a() {
                loadComments();
            }
        });

        loadComments();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are never consumed here.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_dialog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.action_close:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
