/*
 * Lists the comments on one Facebook post, named by the FB_ID extra, in a RecyclerView with
 * pull-to-refresh. loadComments sends an asynchronous Graph API GET for the post's like summary
 * and its comments with their likes and authors. Its callback stops the refresh spinner and passes
 * the JSON text to parseComments. parseComments writes the like count into the toolbar title and
 * rebuilds the comments list in place, then notifies the adapter, which was given that same list
 * in onCreate.
 */
package com.valtatec.duterte.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.valtatec.duterte.R;
import com.valtatec.duterte.adapters.CommentAdapter;
import com.valtatec.duterte.models.Comment;
import com.valtatec.duterte.network2.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import org.json.simple.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FacebookComments extends AppCompatActivity implements View.OnTouchListener {
    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Parallel arrays, indexed by each comment's position in the response and allocated again on
     * every parse with a non-empty comment array.
     */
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
     * Parses the response text with json-simple. A missing "likes" or "summary" leaves the title
     * unchanged, and a missing "comments" object leaves the list as it is. Malformed text raises a
     * ParseException, which is printed and changes nothing. Each field value goes through
     * JsonUtils.valueOrDefault with "" as the default before toString.
     */
    public void parseComments(String jsonString){

        try {
            JSONObject json = (JSONObject) new JSONParser().parse(jsonString);

            if (json != null) {
                JSONObject data = (JSONObject)json.get("likes");

                if(data != null) {
                    data = (JSONObject)data.get("summary");
                    if(data != null) {

                        Object obj;

                        obj = data.get("total_count");
                        likeCount = JsonUtils.valueOrDefault(obj, "").toString();
                        // The title reads, for example, "12 like this" when
                        // likes.summary.total_count is 12.
                        titleView.setText(likeCount+" like this");
                    }
                }

                data = (JSONObject)json.get("comments");
                if(data != null){
                    JSONArray mArray;

                    mArray = (JSONArray)data.get("data");
                    // Only a non-empty array replaces the list; with an empty one the comments
                    // shown before stay in place.
                    if(mArray.size() > 0){
                        commentIds = new String[mArray.size()];
                        commentMessages= new String[mArray.size()];
                        commentLikeCounts = new String[mArray.size()];
                        commentTimes = new String[mArray.size()];
                        authorNames = new String[mArray.size()];
                        authorPictures = new String[mArray.size()];

                        // Cleared in place rather than replaced, because the adapter holds this
                        // same list object.
                        comments.clear();
                        for(int i = 0; i < mArray.size(); i++){
                            JSONObject arrItem = (JSONObject) mArray.get(i);
                            Object obj;

                            // Id
                            obj = arrItem.get("id");
                            commentIds[i] = JsonUtils.valueOrDefault(obj, "").toString();

                            // Message
                            obj = arrItem.get("message");
                            commentMessages[i] = JsonUtils.valueOrDefault(obj, "").toString();

                            // Time
                            obj = arrItem.get("created_time");
                            commentTimes[i] = JsonUtils.valueOrDefault(obj, "").toString();

                            // From
                            data = (JSONObject)arrItem.get("from");
                            if(data != null){
                                // Name
                                obj = data.get("name");
                                authorNames[i] = JsonUtils.valueOrDefault(obj, "").toString();
                                // Profile picture
                                JSONObject temp = (JSONObject)((JSONObject)data.get("picture")).get("data");
                                obj = temp.get("url");
                                authorPictures[i] = JsonUtils.valueOrDefault(obj, "").toString();
                            }

                            // Likes
                            data = (JSONObject)arrItem.get("likes");
                            if(data != null){
                                data = (JSONObject)data.get("summary");
                                obj = data.get("total_count");
                                commentLikeCounts[i] = JsonUtils.valueOrDefault(obj, "").toString();
                            }

                            // Only the id, message, author name and picture go into the Comment;
                            // times and like counts stay in the arrays.
                            Comment comment = new Comment(commentIds[i], commentMessages[i], authorNames[i], authorPictures[i]);
                            comments.add(comment);
                        }
                        // One notification is sent after the whole list has been rebuilt, rather
                        // than one per item.
                        commentAdapter.notifyDataSetChanged();
                    }
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void loadComments() {
        Bundle params = new Bundle();
        // Asks for the post's like summary and, for each comment, its like summary, message, id,
        // created time and the author's name and picture; parseComments reads exactly these paths.
        params.putString("fields", "likes.summary(true),comments{likes.summary(true),message,id,created_time,from{name,picture}}");

        // Sends a GET to "/" plus the post id, using the current access token.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(), "/" + postId,
                params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The spinner is stopped first, whatever the response holds.
                        swipeRefresh.setRefreshing(false);
                        Log.d("Response", response.getJSONObject().toString());
                        // The body is parsed only when getError() is null; otherwise it is just logged.
                        if(response.getError() == null){
                            String post = response.getJSONObject().toString();
                            parseComments(post);
                        }

                    }
                }
        );
        request.executeAsync();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_comments);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // The FB_ID extra must be present; FacebookDetails.fbComment sends it.
        postId = getIntent().getExtras().getString("FB_ID");

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        comments = new ArrayList<Comment>();
        // The list is shared with the adapter, and parseComments changes it in place.
        commentAdapter = new CommentAdapter(getApplicationContext(), comments);
        recyclerView.setAdapter(commentAdapter);

        swipeRefresh.setProgressViewOffset(false, 0, 100);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                loadComments();
            }
        });

        // The first load happens at creation; later loads come only from pull-to-refresh.
        loadComments();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so it never consumes a touch event.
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
                // The close action in the menu ends the activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
