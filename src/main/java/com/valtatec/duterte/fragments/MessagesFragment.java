/*
 * Lists messages for the logged-in profile in a pull-to-refresh list and opens one in a details
 * screen when the adapter's row hook runs. onCreateView builds the list, its adapter and the
 * session values, then starts a fetch with the profile id. The fetched JSON arrives in
 * onMessagesLoaded, which refills the same list object the adapter was given and stops the refresh
 * spinner. Pulling down repeats the fetch, and opening an unread message sends a read update.
 */
package com.valtatec.duterte.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatec.duterte.R;
import com.valtatec.duterte.activities.MessagesDetails;
import com.valtatec.duterte.adapters.MessageAdapter;
import com.valtatec.duterte.activities2.MessagesActivity;
import com.valtatec.duterte.models.Message;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.utils.SessionManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagesFragment extends MessagesActivity {

    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Created in onCreateView and handed to the adapter; onMessagesLoaded clears and refills this
     * same object rather than replacing it.
     */
    private List<Message> messages;

    SessionManager sessionManager;
    HashMap<String, String> sessionData;
    /**
     * profileId is read from the session in onCreateView and sent with every fetch and read
     * update.
     */
    String profileId, userName;
    SwipeRefreshLayout swipeRefresh;


    @Override
    public void onMessagesLoaded(String responseBody) {

        // Clearing first means each response replaces the shown list instead of appending to it.
        messages.clear();

        JSONParser jParser = new JSONParser();
        try {
            JSONArray jsonRoot = (JSONArray) jParser.parse(responseBody);

            if (jsonRoot.size() > 0) {
                // Newest entries last in the response, so walk it backwards
                for (int i = jsonRoot.size() - 1; i >= 0; i--) {

                    JSONObject store = (JSONObject) jsonRoot.get(i);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    // Keeps the first ten characters of the timestamp, the yyyy-MM-dd part, so the
                    // timestamp must be at least ten characters long.
                    String dateTime = JsonUtils.valueOrDefault(store.get("timestamp"), "").toString().substring(0,10);

                    try {
                        // Date.toString of the parsed day starts with weekday, month abbreviation
                        // and day of month; those ten characters are kept and a comma plus the
                        // four-digit year is appended, so a yyyy-MM-dd value becomes text shaped
                        // like "EEE MMM dd, yyyy". If parsing fails, the plain yyyy-MM-dd text is
                        // kept.
                        String dayName = format.parse(dateTime).toString().substring(0,10);
                        dateTime = dayName + ", " + dateTime.substring(0, 4);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Each field passes through valueOrDefault with an empty-string default before
                    // toString.
                    Message newRow = new Message(
                            JsonUtils.valueOrDefault(store.get(""), "").toString(),
                            JsonUtils.valueOrDefault(store.get("subject"), "").toString(),
                            JsonUtils.valueOrDefault(store.get("message"), "").toString(),
                            dateTime,
                            JsonUtils.valueOrDefault(store.get("status"), "").toString()
                    );

                    messages.add(newRow);
                }
            }

        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
        // Also after an empty or unreadable answer, which leaves the list cleared.
        adapter.notifyDataSetChanged();
        // Ends the refresh indicator whether the parse succeeded or not.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_message, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(Html.fromHtml("<font color='#F44336'>" + "Message from the President" + "</font>"));

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list and adapter must exist before fetchMessages below, since onMessagesLoaded
        // clears and fills the list and notifies the adapter.
        messages = new ArrayList<>();
        adapter = new MessageAdapter(getContext(), messages) {

            // Opens the details screen for the message at position whenever the adapter calls it,
            // passing subject, message and the formatted date as extras.
            @Override
            public void bindRow(RelativeLayout row, int position) {

                row.setBackgroundColor(Color.parseColor(""));
                Message m = messages.get(position);
                // Unread messages are marked as read on the server
                if (m.getStatus().equals("0")) {
                    // Status "0" counts as unread; the update sends status "1" for this profile,
                    // and its listener only logs.
                    sendReadMessage(getContext(), m.getId(), profileId, "1", new MessageOkListener());
                }
                Intent i = new Intent(getActivity(), MessagesDetails.class);
                i.putExtra("", m.getId());
                i.putExtra("SUBJECT", m.getSubject());
                i.putExtra("MESSAGE", m.getMessage());
                i.putExtra("CREATED_TIME", m.getDate());
                startActivity(i);

            }

        };

        recyclerView.setAdapter(adapter);

        // Session values are read before the first fetch at the bottom, which needs profileId.
        sessionManager = new SessionManager(getActivity());
        sessionData = sessionManager.getUserData();
        profileId = sessionData.get("profile_id");
        userName = sessionData.get("name");


        // While refreshing, the spinner moves from 0 to 100 pixels below the top.
        swipeRefresh.setProgressViewOffset(false, 0, 100);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMessages(getContext(), profileId, new MessageOkListener());
            }
        });

        // Initial load when the view is created; the answer is handled in onMessagesLoaded.
        fetchMessages(getContext(), profileId, new MessageOkListener());

        return v;
    }

    /**
     * Dialog click listener passed to each request; it only writes a debug log line.
     */
    public class MessageOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Log.d("OnPostOKClickDialog", "OnPostOKClickDialog");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
