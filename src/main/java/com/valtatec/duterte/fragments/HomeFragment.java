/*
 * Builds a home screen with five swipeable carousels (headlines, Facebook posts, Instagram media,
 * tweets and YouTube videos) and tiles that open stream and government-info screens. onCreateView
 * binds the views, gives every carousel a one-page placeholder, then starts two independent loads:
 * the headlines, and the account's social settings. Parsing the settings writes service names and
 * keys into Constants and then starts a strict chain of Twitter, Facebook, Instagram and YouTube,
 * in which each step starts the next whether it succeeded or failed, so each request reads
 * settings already stored. Each parser fills a set of same-length parallel arrays and rebinds its
 * carousel. Page listeners record the shown index, and onClick reads the arrays at that index to
 * fill the detail screen's extras.
 */
package com.valtatec.duterte.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtatec.duterte.R;
import com.valtatec.duterte.activities.DwbrStream;
import com.valtatec.duterte.activities.DzrbStream;
import com.valtatec.duterte.activities.FacebookDetails;
import com.valtatec.duterte.activities.GovPhDetails;
import com.valtatec.duterte.activities.HeadlineDetails;
import com.valtatec.duterte.activities.InstagramDetails;
import com.valtatec.duterte.activities.PtvYoutubeStream;
import com.valtatec.duterte.activities.RtvmStream;
import com.valtatec.duterte.activities.TwitterDetails;
import com.valtatec.duterte.activities.YoutubeDetails;
import com.valtatec.duterte.listeners.HeadlineCallback;
import com.valtatec.duterte.network2.Base64Encoder;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.network.api.ApiClient;
import com.valtatec.duterte.network.RestClient;
import com.valtatec.duterte.utils.SessionManager;
import com.valtatec.duterte.utils.SquareView;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fragment that is also the click listener for the four tiles, the government block and every
 * carousel image; onClick tells them apart by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Session store read once in onCreateView; its user-data map supplies profile_id.
     */
    SessionManager sessionManager;
    HashMap<String, String> profileData;

    /**
     * Profile id from the session; it forms the path of both the headline request and the
     * "/<id>/settings" request.
     */
    String profileId;
    View rootView;
    SquareView ptvSquare;
    SquareView rmtvSquare;
    SquareView dzrbSquare;
    SquareView dwbrSquare;
    /**
     * Headline data as parallel arrays, where entry i of each describes the same headline. All
     * four are sized to the response length in loadHeadlines and read by setupHeadlineCarousel and
     * onClick.
     */
    private String[] headlineIds;
    private String[] headlineImages;
    private String[] headlineTitles;
    private String[] headlinePublished;
    /**
     * Facebook post data, parallel by index and sized to the posts data array. An entry stays null
     * where a post lacks that part, such as a shares object or a second action.
     */
    private String[] fbIds;
    private String[] fbMessages;
    private String[] fbStories;
    private String[] fbPictures;
    private String[] fbTimes;
    private String[] fbShareLinks;
    private String[] fbShares;
    private String[] fbLikes;
    private String[] fbComments;
    private String[] fbTypes;
    private String[] fbSources;
    /**
     * Instagram media data, parallel by index. Captions, likes, images and video URLs stay null
     * where the item lacks the matching object.
     */
    private String[] igIds;
    private String[] igCaptions;
    private String[] igImages;
    private String[] igLikes;
    private String[] igLinks;
    private String[] igTimes;
    private String[] igTypes;
    private String[] igVideoUrls;
    /**
     * Tweet data, parallel by index; media and URL entries stay null for tweets without those
     * entities.
     */
    private String[] tweetIds;
    private String[] tweetMediaUrls;
    private String[] tweetTimes;
    private String[] tweetFavorites;
    private String[] tweetUrls;
    private String[] tweetTexts;
    /**
     * YouTube search results, parallel by index. The videoId stays null when an item has no id
     * object, and snippet fields stay null when it has no snippet.
     */
    private String[] ytVideoIds;
    private String[] ytTitles;
    private String[] ytDescriptions;
    private String[] ytThumbs;
    private String[] ytChannels;
    private String[] ytPublished;
    /**
     * One carousel per feed. Each first shows a placeholder page and is rebound with a new
     * ViewListener and page count once its data is parsed.
     */
    CarouselView headlineCarousel;
    CarouselView fbCarousel;
    CarouselView youtubeCarousel;
    CarouselView twitterCarousel;
    CarouselView igCarousel;
    /**
     * Captions shown outside the carousels, one per social feed. Each shows the text of one page
     * at a time, so both the page builders and the page-selected listeners write to it.
     */
    TextView fbTitle, igTitle, twitterTitle, youtubeTitle;
    ScrollView mainScroll;
    RelativeLayout govLayout;

    /**
     * Selected page of each carousel, written by the page-change listeners and used by onClick as
     * the index into the matching arrays; 0 before any swipe, which is the first page.
     */
    private int newsIndex = 0;
    private int fbIndex = 0;
    private int igIndex = 0;
    private int twitterIndex = 0;
    private int ytIndex = 0;

    /**
     * Shows one default headline page until loadHeadlines parses real data. Its image gets no
     * click listener, so tapping it does not reach onClick.
     */
    public void showHeadlinePlaceholder(final LayoutInflater inflater) {
        headlineCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                // Inflated with no parent; the carousel attaches the returned view itself.
                View views = inflater.inflate(R.layout.view_custom, null);
                ImageView imgNews = (ImageView) views.findViewById(R.id.imgNews);
                TextView title = (TextView) views.findViewById(R.id.tvTitle);
                title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                title.setMaxLines(2);
                // Semi-transparent black behind the caption: in ARGB, alpha 0x8C is 140 of 255,
                // about 55 percent opacity.
                title.setBackgroundColor(0x8C000000);
                Glide.with(getContext())
                        .load(R.drawable.default_headline)
                        .into(imgNews);
                // Fixed caption for the placeholder page.
                title.setText("President Rody Duterte");
                return views;
            }
        });
        // One page, so the position passed to the listener is always 0.
        headlineCarousel.setPageCount(1);
    }

    /**
     * Reads the Graph response for the page's posts and, when there is at least one, fills the fb
     * arrays and rebinds fbCarousel. Called from fetchFacebookPosts only when the Graph request
     * reported no error. Malformed JSON is logged and leaves the earlier arrays and the
     * placeholder in place.
     */
    public void parseFacebookPosts(String res, final LayoutInflater inflater) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONParser().parse(res);
            if (jsonObject != null) {
                // The "posts" value is written back to JSON text and parsed again into an object
                // whose "data" array holds the posts.
                JSONObject getPosts = (JSONObject) new JSONParser().parse(jsonObject.get("posts").toString());
                if (getPosts != null) {
                    new JSONArray();
                    JSONArray data = (JSONArray) getPosts.get("data");
                    // An empty post list leaves the arrays and the placeholder carousel as they
                    // were.
                    if (data.size() > 0) {
                        fbIds = new String[data.size()];
                        fbMessages = new String[data.size()];
                        fbTimes = new String[data.size()];
                        fbStories = new String[data.size()];
                        fbPictures = new String[data.size()];
                        fbShareLinks = new String[data.size()];
                        fbShares = new String[data.size()];
                        fbLikes = new String[data.size()];
                        fbComments = new String[data.size()];
                        fbTypes = new String[data.size()];
                        fbSources = new String[data.size()];
                        // One formatter serves the whole loop. It reads only the leading
                        // yyyy-MM-dd of created_time, because DateFormat.parse(String) accepts a
                        // match that stops before the end of the text.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                        for (int i = 0; i < data.size(); i++) {
                            JSONObject objectData = (JSONObject) data.get(i);
                            fbIds[i] = JsonUtils.valueOrDefault(objectData.get("object_id"), "").toString();
                            fbMessages[i] = JsonUtils.valueOrDefault(objectData.get("message"), "").toString();
                            fbTimes[i] = JsonUtils.valueOrDefault(objectData.get("created_time"), "").toString();
                            fbStories[i] = JsonUtils.valueOrDefault(objectData.get("story"), "").toString();
                            fbPictures[i] = JsonUtils.valueOrDefault(objectData.get("full_picture"), "").toString();
                            fbTypes[i] = JsonUtils.valueOrDefault(objectData.get("type"), "").toString();
                            fbSources[i] = JsonUtils.valueOrDefault(objectData.get("source"), "").toString();
                            JSONArray dataActions = (JSONArray) objectData.get("actions");
                            // The share link is taken from the second entry of actions. Posts with
                            // fewer than two actions, or none, leave fbShareLinks[i] null.
                            if (dataActions != null && dataActions.size() > 1) {
                                JSONObject getActions = (JSONObject) dataActions.get(1);
                                fbShareLinks[i] = JsonUtils.valueOrDefault(getActions.get("link"), "").toString();
                            }
                            // Posts with no shares object keep a null share count, which onClick
                            // passes on unchanged.
                            JSONObject shares = (JSONObject) objectData.get("shares");
                            if (shares != null) {
                                fbShares[i] = JsonUtils.valueOrDefault(shares.get("count"), "").toString();
                            }
                            JSONObject comments = (JSONObject) objectData.get("comments");
                            // Comment and like counts come from summary.total_count, which the
                            // fields request asks for with comments.summary(true) and
                            // likes.summary(true).
                            String commentCount = ((JSONObject) comments.get("summary")).get("total_count").toString();
                            if (commentCount != null) {
                                fbComments[i] = JsonUtils.valueOrDefault(commentCount, "");
                            }
                            JSONObject likes = (JSONObject) objectData.get("likes");
                            String likeCount = ((JSONObject) likes.get("summary")).get("total_count").toString();
                            if (likeCount != null) {
                                fbLikes[i] = JsonUtils.valueOrDefault(likeCount, "");
                            }

                            //format date
                            try {
                                // Example: created_time "2017-03-05T10:00:00+0000" parses to local
                                // midnight of 5 March 2017. Date.toString() begins "Sun Mar 05",
                                // which is the first 10 characters, and the year is the first 4
                                // characters of the original text, giving "Sun Mar 05, 2017". On a
                                // parse failure the raw text is kept.
                                Date dt = format.parse(fbTimes[i]);
                                fbTimes[i] = dt.toString().substring(0, 10) + ", " + fbTimes[i].substring(0, 4);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // The carousel is rebound only after every array is filled, because its
                        // page builders and listener index into them.
                        setupFacebookCarousel(inflater);
                    }
                }
            } else {
                // Reached when the response text parses to JSON null; nothing is changed.
                Log.d("null", "null");
            }
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder for the Facebook carousel: one page with a default image and a fixed heading.
     * The image has no click listener until setupFacebookCarousel runs.
     */
    public void showFacebookPlaceholder(final LayoutInflater inflater) {
        fbCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_fb, null);
                ImageView fbImage = (ImageView) customView.findViewById(R.id.imgFB);
                Glide.with(getContext())
                        .load(R.drawable.default_fb)
                        .into(fbImage);
                // fbTitle lies outside the page, so the placeholder writes the heading there.
                fbTitle.setText("Facebook");
                return customView;
            }
        });
        fbCarousel.setPageCount(1);
    }

    /**
     * Parses an Instagram recent-media response. Items are read only when meta.code is "200" and
     * data is non-empty; then the ig arrays are filled and igCarousel is rebound. Any other code,
     * an empty list or malformed JSON leaves the placeholder. Called from fetchInstagramMedia's
     * success handler, which then moves on to YouTube.
     */
    public void parseInstagramMedia(String res, final LayoutInflater inflater) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONParser().parse(res);
            if (jsonObject != null) {
                JSONObject meta = (JSONObject) jsonObject.get("meta");
                if (meta != null) {
                    // meta.code is compared as text, so both a numeric 200 and the string "200"
                    // pass.
                    if (meta.get("code").toString().equals("200")) {
                        new JSONArray();
                        JSONArray data = (JSONArray) jsonObject.get("data");
                        if (data.size() > 0) {
                            igIds = new String[data.size()];
                            igTimes = new String[data.size()];
                            igLikes = new String[data.size()];
                            igImages = new String[data.size()];
                            igLinks = new String[data.size()];
                            igCaptions = new String[data.size()];
                            igTypes = new String[data.size()];
                            igVideoUrls = new String[data.size()];
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject objectData = (JSONObject) data.get(i);
                                igIds[i] = JsonUtils.valueOrDefault(objectData.get("id"), "").toString();
                                igTimes[i] = JsonUtils.valueOrDefault(objectData.get("created_time"), "").toString();
                                igLinks[i] = JsonUtils.valueOrDefault(objectData.get("link"), "").toString();
                                igTypes[i] = JsonUtils.valueOrDefault(objectData.get("type"), "").toString();

                                // The type is compared ignoring case. Video items take the
                                // standard_resolution URL and keep null if videos or
                                // standard_resolution is absent.
                                if (igTypes[i].equalsIgnoreCase("video")) {
                                    JSONObject videos = (JSONObject) objectData.get("videos");
                                    if (videos != null) {
                                        JSONObject standard_resolution = (JSONObject) videos.get("standard_resolution");
                                        if (standard_resolution != null)
                                            igVideoUrls[i] = JsonUtils.valueOrDefault(standard_resolution.get("url"), "").toString();
                                    }
                                } else {
                                    // Non-video items get this marker text instead of a URL, and
                                    // it is passed to the detail screen as IG_VIDEO_URL.
                                    igVideoUrls[i] = "No Video";
                                }

                                // The like count stays null when the likes object is missing.
                                JSONObject likes = (JSONObject) objectData.get("likes");
                                if (likes != null) {
                                    igLikes[i] = JsonUtils.valueOrDefault(likes.get("count"), "").toString();
                                }
                                JSONObject caption = (JSONObject) objectData.get("caption");
                                if (caption != null) {
                                    igCaptions[i] = JsonUtils.valueOrDefault(caption.get("text"), "").toString();
                                }

                                // The low_resolution image is the one shown in the carousel and
                                // passed on as IG_FULL_PICTURE.
                                JSONObject images = (JSONObject) objectData.get("images");
                                if (images != null) {
                                    JSONObject low_images = (JSONObject) images.get("low_resolution");
                                    if (low_images != null) {
                                        igImages[i] = JsonUtils.valueOrDefault(low_images.get("url"), "").toString();
                                    }
                                }
                            }
                            setupInstagramCarousel(inflater);
                        }
                    }
                }
            }
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder for the Instagram carousel: one page with a default image and a fixed heading in
     * igTitle, and no click listener on the image.
     */
    public void showInstagramPlaceholder(final LayoutInflater inflater) {
        igCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_ig, null);
                ImageView igImage = (ImageView) customView.findViewById(R.id.imgIG);
                Glide.with(getContext())
                        .load(R.drawable.default_ig)
                        .into(igImage);
                igTitle.setText("Instagram");
                return customView;
            }
        });
        igCarousel.setPageCount(1);
    }

    /**
     * Parses a user timeline response, a top-level JSON array of tweets, into the tweet arrays,
     * and rebinds twitterCarousel when it holds at least one tweet. Called only from fetchTweets'
     * success handler, and malformed JSON is logged and leaves the placeholder.
     */
    public void parseTweets(String res, final LayoutInflater inflater) {
        try {
            JSONArray jArray = (JSONArray) new JSONParser().parse(res);
            if (jArray.size() > 0) {
                tweetIds = new String[jArray.size()];
                tweetTimes = new String[jArray.size()];
                tweetFavorites = new String[jArray.size()];
                tweetMediaUrls = new String[jArray.size()];
                tweetUrls = new String[jArray.size()];
                tweetTexts = new String[jArray.size()];
                for (int i = 0; i < jArray.size(); i++) {
                    JSONObject jObject = (JSONObject) jArray.get(i);
                    // id_str holds the tweet id as text; created_at and favorite_count are also
                    // kept as text.
                    tweetIds[i] = JsonUtils.valueOrDefault(jObject.get("id_str"), "").toString();
                    tweetTimes[i] = JsonUtils.valueOrDefault(jObject.get("created_at"), "").toString();
                    tweetFavorites[i] = JsonUtils.valueOrDefault(jObject.get("favorite_count"), "").toString();
                    tweetTexts[i] = JsonUtils.valueOrDefault(jObject.get("text"), "").toString();

                    // Only the first entity of each kind is used: the first media item's media_url
                    // and the first URL's expanded_url.
                    JSONObject entities = (JSONObject) jObject.get("entities");
                    if (entities != null) {
                        String media = JsonUtils.valueOrDefault(entities.get("media"), "").toString();
                        if (media != "") {
                            // The media array is written back to JSON text and parsed again into a
                            // JSONArray; the urls array below is handled the same way.
                            JSONArray mediaArray = (JSONArray) new JSONParser().parse(media);
                            if (mediaArray.size() > 0) {
                                JSONObject jMetaDetails = (JSONObject) mediaArray.get(0);
                                tweetMediaUrls[i] = JsonUtils.valueOrDefault(jMetaDetails.get("media_url"), "").toString();
                            }
                        }

                        String urls = JsonUtils.valueOrDefault(entities.get("urls"), "").toString();
                        if (urls != "") {
                            JSONArray urlsArray = (JSONArray) new JSONParser().parse(urls);
                            if (urlsArray.size() > 0) {
                                JSONObject jUrlDetails = (JSONObject) urlsArray.get(0);
                                tweetUrls[i] = JsonUtils.valueOrDefault(jUrlDetails.get("expanded_url"), "").toString();
                            }
                        }
                    }
                }
                setupTwitterCarousel(inflater);
            }
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder for the Twitter carousel: one page with a default image and a fixed heading in
     * twitterTitle, and no click listener on the image.
     */
    public void showTwitterPlaceholder(final LayoutInflater inflater) {
        twitterCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_tw, null);
                ImageView twImage = (ImageView) customView.findViewById(R.id.imgTW);
                Glide.with(getContext())
                        .load(R.drawable.default_tw)
                        .into(twImage);
                twitterTitle.setText("Twitter");
                return customView;
            }
        });
        twitterCarousel.setPageCount(1);
    }

    /**
     * Parses a YouTube search response, where each element of items gives one entry built from
     * id.videoId and snippet fields. A non-empty list fills the yt arrays and rebinds
     * youtubeCarousel. An empty list or malformed JSON leaves the placeholder.
     */
    public void parseYoutubeVideos(String res, final LayoutInflater inflater) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONParser().parse(res);
            if (jsonObject != null) {
                JSONArray getItems = (JSONArray) jsonObject.get("items");
                if (getItems.size() > 0) {
                    ytVideoIds = new String[getItems.size()];
                    ytTitles = new String[getItems.size()];
                    ytDescriptions = new String[getItems.size()];
                    ytThumbs = new String[getItems.size()];
                    ytPublished = new String[getItems.size()];
                    ytChannels = new String[getItems.size()];
                    for (int i = 0; i < getItems.size(); i++) {
                        JSONObject jDetails = (JSONObject) getItems.get(i);
                        JSONObject getDetails = (JSONObject) jDetails.get("id");
                        if (getDetails != null) {
                            ytVideoIds[i] = JsonUtils.valueOrDefault(getDetails.get("videoId"), "").toString();
                        }

                        JSONObject getItem = (JSONObject) jDetails.get("snippet");
                        if (getItem != null) {
                            ytPublished[i] = JsonUtils.valueOrDefault(getItem.get("publishedAt"), "").toString();
                            ytTitles[i] = JsonUtils.valueOrDefault(getItem.get("title"), "").toString();
                            ytDescriptions[i] = JsonUtils.valueOrDefault(getItem.get("description"), "").toString();
                            ytChannels[i] = JsonUtils.valueOrDefault(getItem.get("channelTitle"), "").toString();
                            // The thumbnail is the "high" size; it stays null when thumbnails or
                            // high is absent.
                            JSONObject getThumb = (JSONObject) getItem.get("thumbnails");
                            if (getThumb != null) {
                                JSONObject getThumbHigh = (JSONObject) getThumb.get("high");
                                if (getThumbHigh != null) {
                                    ytThumbs[i] = JsonUtils.valueOrDefault(getThumbHigh.get("url"), "").toString();
                                }
                            }
                        }
                    }
                    setupYoutubeCarousel(inflater);
                }
            }
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder for the YouTube carousel: one page with a default image and a fixed heading in
     * youtubeTitle, and no click listener on the image.
     */
    public void showYoutubePlaceholder(final LayoutInflater inflater) {
        youtubeCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_yt, null);
                ImageView ytImage = (ImageView) customView.findViewById(R.id.imgYT);
                Glide.with(getContext())
                        .load(R.drawable.default_yt)
                        .into(ytImage);
                youtubeTitle.setText("Youtube");
                return customView;
            }
        });
        youtubeCarousel.setPageCount(1);
    }

    /**
     * Copies per-service settings into Constants. twitter.username goes to twitterUsername (the
     * screen_name in fetchTweets). instagram.username goes to instagramUsername (the user path
     * segment) and INSTAGRAM_ACCESS_TOKEN to instagramAccessToken (the access_token query value).
     * facebook.username goes to facebookUsername (the Graph path). YOUTUBE_CHANNEL_ID goes to
     * youtubeChannelId (the channelId param). A missing section leaves those fields untouched.
     */
    public void parseSocialSettings(String res, final LayoutInflater inflater) {
        try {
            // The root object may hold twitter, instagram, facebook and youtube sections, and each
            // one is optional.
            JSONObject jsonObject = (JSONObject) new JSONParser().parse(res);
            if (jsonObject != null) {
                JSONObject twitter = (JSONObject) jsonObject.get("twitter");
                if (twitter != null) {
                    Constants.twitterUsername = JsonUtils.valueOrDefault(twitter.get("username"), "").toString();
                    JSONObject twSettings = (JSONObject) twitter.get("settings");
                    if (twSettings != null) {
                        // CONSUMER_SECRET_KEY and CONSUMER_KEY go to Constants.consumerSecret and
                        // consumerKey, both written before fetchTweets runs below.
                        Constants.consumerSecret = JsonUtils.valueOrDefault(twSettings.get("CONSUMER_SECRET_KEY"), "").toString();
                        Constants.consumerKey = JsonUtils.valueOrDefault(twSettings.get("CONSUMER_KEY"), "").toString();
                    }
                }
                JSONObject instagram = (JSONObject) jsonObject.get("instagram");
                if (instagram != null) {
                    Constants.instagramUsername = JsonUtils.valueOrDefault(instagram.get("username"), "").toString();
                    JSONObject igSettings = (JSONObject) instagram.get("settings");
                    if (igSettings != null) {
                        Constants.instagramAccessToken = JsonUtils.valueOrDefault(igSettings.get("INSTAGRAM_ACCESS_TOKEN"), "").toString();
                    }
                }
                JSONObject facebook = (JSONObject) jsonObject.get("facebook");
                if (facebook != null) {
                    Constants.facebookUsername = JsonUtils.valueOrDefault(facebook.get("username"), "").toString();
                }
                JSONObject youtube = (JSONObject) jsonObject.get("youtube");
                if (youtube != null) {
                    JSONObject youtubeSettings = (JSONObject) youtube.get("settings");
                    if (youtubeSettings != null) {
                        Constants.youtubeChannelId = JsonUtils.valueOrDefault(youtubeSettings.get("YOUTUBE_CHANNEL_ID"), "").toString();
                        // YOUTUBE_API_KEY goes to Constants.apiKey, which is the key param of the
                        // YouTube search and is checked by onClick before the PTV and RTVM tiles
                        // open. YOUTUBE_PTV and YOUTUBE_RTVM fill the two stream URLs.
                        Constants.apiKey = JsonUtils.valueOrDefault(youtubeSettings.get("YOUTUBE_API_KEY"), "").toString();
                        Constants.ptvYoutubeUrl = JsonUtils.valueOrDefault(youtubeSettings.get("YOUTUBE_PTV"), "").toString();
                        Constants.rtvmYoutubeUrl = JsonUtils.valueOrDefault(youtubeSettings.get("YOUTUBE_RTVM"), "").toString();
                    }
                }
                // The feed chain starts only here, after every section is stored, so each request
                // in it sees the new values. A parse exception skips this call and leaves every
                // social carousel on its placeholder.
                fetchTweets(inflater);
            }
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the headlines for profileId through RestClient.fetchPage and fills the headline
     * arrays from the callback. It is started next to fetchSocialSettings, not as part of its
     * chain.
     */
    public void loadHeadlines(final LayoutInflater inflater) {
        RestClient.fetchPage(getContext(), profileId, new HeadlineCallback() {
            // Starts false, so a response is parsed only if onRequestFinished(true) ran before
            // onHeadlinesLoaded.
            boolean requestSucceeded = false;

            @Override
            public void onRequestFinished(boolean succeeded) {
                requestSucceeded = succeeded;
            }

            @Override
            public boolean onHeadlinesLoaded(String response) {
                // Headlines are parsed only after a successful request. The "OnFailure" text sent
                // after a failure is ignored, but true is still returned.
                if (requestSucceeded) {
                    try {
                        JSONArray getData = (JSONArray) new JSONParser().parse(response);
                        if (getData.size() > 0) {
                            headlineIds = new String[getData.size()];
                            headlineImages = new String[getData.size()];
                            headlineTitles = new String[getData.size()];
                            headlinePublished = new String[getData.size()];
                            for (int i = 0; i < getData.size(); i++) {
                                JSONObject jsonObject = (JSONObject) getData.get(i);

                                //get details
                                headlineIds[i] = JsonUtils.valueOrDefault(jsonObject.get("id"), "").toString();
                                headlineImages[i] = JsonUtils.valueOrDefault(jsonObject.get("image"),"").toString();
                                // The title field is Base64 text. It is decoded to bytes and
                                // turned into a String with the platform default charset.
                                byte[] decoded = Base64.decodeBase64(JsonUtils.valueOrDefault(jsonObject.get("title"),"").toString().getBytes());
                                headlineTitles[i] = new String(decoded);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                // Only the first 10 characters, the yyyy-MM-dd part, are parsed,
                                // and a new formatter is built for each headline.
                                String temp = JsonUtils.valueOrDefault(jsonObject.get("published"),"").toString().substring(0, 10);

                                //format date
                                try {
                                    Date dt = format.parse(temp);
                                    // Same formatting as the Facebook dates: "2017-03-05" becomes
                                    // "Sun Mar 05, 2017". If parsing fails, the 10-character date
                                    // text is stored unchanged.
                                    temp = dt.toString().substring(0, 10) + ", " + temp.substring(0, 4);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                headlinePublished[i] = temp;
                            }
                            // The carousel is rebound only when at least one headline was read, so
                            // an empty list keeps the placeholder.
                            setupHeadlineCarousel(inflater);
                        }
                    } catch (org.json.simple.parser.ParseException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Rebinds headlineCarousel to the parsed arrays. Each page shows the headline image, or the
     * default image when its path is empty, and the decoded title, or a fixed fallback caption
     * when it is empty. The page listener keeps newsIndex on the shown page for onClick.
     */
    public void setupHeadlineCarousel(final LayoutInflater inflater) {
        headlineCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                // Pages here are inflated from the activity's inflater, not from the inflater
                // parameter.
                View customView = getActivity().getLayoutInflater().inflate(R.layout.view_custom, null);
                ImageView imgNews = (ImageView) customView.findViewById(R.id.imgNews);
                TextView title = (TextView) customView.findViewById(R.id.tvTitle);
                title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                title.setMaxLines(2);
                title.setSingleLine(false);
                title.setBackgroundColor(0x8C000000);
                if (headlineImages[i].equals("")) {
                    Glide.with(getContext())
                            .load(R.drawable.default_headline)
                            .into(imgNews);
                } else {
                    // A non-empty image path is appended to Constants.decryptedKey to form the
                    // address Glide loads.
                    Glide.with(getContext())
                            .load(Constants.decryptedKey + headlineImages[i])
                            .into(imgNews);
                }
                if (headlineTitles[i].equals("")) {
                    title.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    title.setText(headlineTitles[i]);
                }

                // Only the image is clickable, and onClick reads the headline at newsIndex, not at
                // i.
                imgNews.setOnClickListener(HomeFragment.this);
                return customView;
            }
        });
        headlineCarousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored so that onClick opens the headline on the page now shown.
                newsIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page count comes from headlineIds, and all four headline arrays share that length.
        headlineCarousel.setPageCount(headlineIds.length);
    }

    /**
     * Requests the page's posts from the Graph API with the current access token and the path
     * "/<facebookUsername>/". It is the second link of the chain, after fetchTweets.
     */
    public void fetchFacebookPosts(final LayoutInflater inflater) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/" + Constants.facebookUsername + "/",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            // Posts are parsed only when the response carries no error.
                            parseFacebookPosts(response.getJSONObject().toString(), inflater);
                        }
                        // Instagram is fetched whatever the outcome, so a failed Graph call does
                        // not stop the chain.
                        fetchInstagramMedia(inflater);
                    }
                });
        Bundle bundle = new Bundle();
        // Asks for up to 10 posts with the fields that parseFacebookPosts reads; summary(true)
        // makes likes and comments carry summary.total_count.
        bundle.putString("fields", "id,name,posts.limit(10){id,message,actions,created_time,story,object_id,full_picture,link,permalink_url,likes.summary(true),comments.summary(true),shares,source,type}");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Rebinds fbCarousel. Each page shows full_picture, or a blank-image drawable when it is
     * empty, and puts the post's message in fbTitle, with a fixed fallback for an empty message.
     */
    public void setupFacebookCarousel(final LayoutInflater inflater) {
        fbCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_fb, null);
                ImageView fbImage = (ImageView) customView.findViewById(R.id.imgFB);
                if (fbPictures[i].equals("")) {
                    Glide.with(getContext())
                            .load(R.drawable.null_img)
                            .into(fbImage);
                } else {
                    Glide.with(getContext())
                            .load(fbPictures[i])
                            .into(fbImage);
                }
                // fbTitle sits outside the carousel, so each page build overwrites it, and
                // onPageSelected below writes it again for the page actually shown.
                if (fbMessages[i].equals("")) {
                    fbTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    fbTitle.setText(fbMessages[i]);
                }
                // A tap opens FacebookDetails through onClick, using fbIndex.
                fbImage.setOnClickListener(HomeFragment.this);
                return customView;
            }
        });
        fbCarousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page for onClick and brings the shared caption in line with it.
                fbIndex = position;
                if (fbMessages[position].equals("")) {
                    fbTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    fbTitle.setText(fbMessages[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // fbIds sets the page count, and every fb array has that length.
        fbCarousel.setPageCount(fbIds.length);
    }

    /**
     * Requests recent media of the user in Constants.instagramUsername, with the stored access
     * token in the query and count=10. Either outcome moves on to fetchYoutubeVideos.
     */
    public void fetchInstagramMedia(final LayoutInflater inflater) {
        ApiClient.getAbsolute("https://api.instagram.com/v1/users/" + Constants.instagramUsername + "/media/recent/?access_token=" + Constants.instagramAccessToken + "&count=10", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // The chain continues to YouTube even when this request fails.
                fetchYoutubeVideos(inflater);
                Log.d("instagram", "fail");
            }

            @Override
            public void onStart() {
                Log.d("instagram", "start");
            }

            @Override
            public void onSuccess(String content) {
                parseInstagramMedia(content, inflater);
                fetchYoutubeVideos(inflater);
            }
        });
    }

    /**
     * Rebinds igCarousel. Each page shows the low-resolution image, or a blank-image drawable when
     * the URL is empty, and puts the caption in igTitle, with a fixed fallback when it is null or
     * empty.
     */
    public void setupInstagramCarousel(final LayoutInflater inflater) {
        igCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_ig, null);
                ImageView igImage = (ImageView) customView.findViewById(R.id.imgIG);
                if (igImages[i].equals("")) {
                    Glide.with(getContext())
                            .load(R.drawable.null_img)
                            .into(igImage);
                } else {
                    Glide.with(getContext())
                            .load(igImages[i])
                            .into(igImage);
                }
                // Caption nulls are routed through valueOrDefault here just as in the page
                // listener below.
                if (JsonUtils.valueOrDefault(igCaptions[i], "").toString().equals("")) {
                    igTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    igTitle.setText(igCaptions[i]);
                }
                igImage.setOnClickListener(HomeFragment.this);
                return customView;
            }
        });
        igCarousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page for onClick before the caption is updated.
                igIndex = position;
                // igCaptions[position] is null for posts without a caption object. The check goes
                // through JsonUtils.valueOrDefault rather than calling equals on it directly.
                if (JsonUtils.valueOrDefault(igCaptions[position], "").toString().equals("")) {
                    igTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    igTitle.setText(igCaptions[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // igIds sets the page count, and every ig array has that length.
        igCarousel.setPageCount(igIds.length);
    }

    /**
     * First link of the chain, called only from parseSocialSettings. It requests up to 10 timeline
     * tweets through ApiClient.authenticate, and either outcome moves on to fetchFacebookPosts.
     */
    public void fetchTweets(final LayoutInflater inflater) {
        // The screen name comes from Constants.twitterUsername, filled from twitter.username in the
        // settings.
        ApiClient.authenticate("https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=" + Constants.twitterUsername + "&count=10", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // String.valueOf turns a null content into the text "null" for the log line.
                Log.d("onFailure Twitter", String.valueOf(content));
                // A Twitter failure still moves the chain on to Facebook.
                fetchFacebookPosts(inflater);
            }

            @Override
            public void onStart() {
                Log.d("onStart Twitter", "True");
            }

            @Override
            public void onSuccess(String content) {
                // Tweets are parsed and the carousel rebound before Facebook is requested.
                parseTweets(content, inflater);
                fetchFacebookPosts(inflater);
            }
        });
    }

    /**
     * Rebinds twitterCarousel. Each page shows the first media URL, or a blank-image drawable when
     * there is none, and puts the tweet text in twitterTitle, with a fixed fallback when it is
     * empty.
     */
    public void setupTwitterCarousel(final LayoutInflater inflater) {
        twitterCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_tw, null);
                ImageView twImage = (ImageView) customView.findViewById(R.id.imgTW);
                // tweetMediaUrls[i] stays null for tweets without media, so this check also goes
                // through JsonUtils.valueOrDefault.
                if (JsonUtils.valueOrDefault(tweetMediaUrls[i], "").toString().equals("")) {
                    Glide.with(getContext())
                            .load(R.drawable.null_img)
                            .into(twImage);
                } else {
                    Glide.with(getContext())
                            .load(tweetMediaUrls[i])
                            .into(twImage);
                }
                if (tweetTexts[i].equals("")) {
                    twitterTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    twitterTitle.setText(tweetTexts[i]);
                }

                twImage.setOnClickListener(HomeFragment.this);
                return customView;
            }
        });
        twitterCarousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page for onClick and rewrites the shared caption for it.
                twitterIndex = position;
                if (tweetTexts[position].equals("")) {
                    twitterTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    twitterTitle.setText(tweetTexts[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // tweetIds sets the page count, and every tweet array has that length.
        twitterCarousel.setPageCount(tweetIds.length);
    }

    /**
     * Last link of the chain: a YouTube search for the channel in Constants.youtubeChannelId,
     * newest first (order=date), with at most 10 results, the snippet and id parts, and
     * Constants.apiKey as the key.
     */
    public void fetchYoutubeVideos(final LayoutInflater inflater) {
        RequestParams params = new RequestParams();
        params.put("part", "snippet,id");
        params.put("maxResults", "10");
        params.put("order", "date");
        params.put("channelId", Constants.youtubeChannelId);
        params.put("key", Constants.apiKey);
        // The path is "search", and the query comes from params.
        ApiClient.getAbsoluteWithParams("search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Nothing follows YouTube in the chain, so a failure only logs and the placeholder
                // stays.
                Log.d("onFailure", "True");
            }

            @Override
            public void onStart() {
                Log.d("onStart", "True");
            }

            @Override
            public void onSuccess(String content) {
                parseYoutubeVideos(content, inflater);
            }
        });
    }

    /**
     * Rebinds youtubeCarousel. Each page shows the high thumbnail, or a blank-image drawable when
     * the URL is empty, and puts the video title in youtubeTitle, with a fixed fallback when it is
     * empty.
     */
    public void setupYoutubeCarousel(final LayoutInflater inflater) {
        youtubeCarousel.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int i) {
                View customView = inflater.inflate(R.layout.carousel_yt, null);
                ImageView ytImage = (ImageView) customView.findViewById(R.id.imgYT);
                if (ytThumbs[i].equals("")) {
                    Glide.with(getContext())
                            .load(R.drawable.null_img)
                            .into(ytImage);
                } else {
                    Glide.with(getContext())
                            .load(ytThumbs[i])
                            .into(ytImage);
                }
                if (ytTitles[i].equals("")) {
                    youtubeTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    youtubeTitle.setText(ytTitles[i]);
                }

                ytImage.setOnClickListener(HomeFragment.this);
                return customView;
            }
        });
        youtubeCarousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page for onClick and rewrites the shared caption for it.
                ytIndex = position;
                if (ytTitles[position].equals("")) {
                    youtubeTitle.setText("Presidential Communications (Government of the Philippines)");
                } else {
                    youtubeTitle.setText(ytTitles[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ytVideoIds sets the page count, and every yt array has that length.
        youtubeCarousel.setPageCount(ytVideoIds.length);
    }

    /**
     * Routes every tap registered on this fragment by view id. Tile and block taps start their
     * screens. Carousel image taps build an Intent from the feed's arrays at the selected page's
     * index, so the extras match the visible page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sqPtv4:
                // The PTV tile opens only when Base64Encoder.isEmpty reports Constants.apiKey as
                // not empty; that key is written when the YouTube settings are parsed, and
                // otherwise a dialog asks the user to try again.
                if (!Base64Encoder.isEmpty(Constants.apiKey)) {
                    startActivity(new Intent(getActivity(), PtvYoutubeStream.class));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("DU30")
                            .setMessage("The page is currently loading. Please try again in a few seconds.")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                // The Okay button only closes the dialog; its handler adds
                                // nothing.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
                break;
            case R.id.sqRmtv:
                // Same apiKey check and retry dialog as the PTV tile.
                if (!Base64Encoder.isEmpty(Constants.apiKey)) {
                    startActivity(new Intent(getActivity(), RtvmStream.class));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("DU30")
                            .setMessage("The page is currently loading. Please try again in a few seconds.")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
                break;
            // The sqDwbr and sqDzrb tiles start their screens with no settings check.
            case R.id.sqDwbr:
                startActivity(new Intent(getActivity(), DwbrStream.class));
                break;
            case R.id.sqDzrb:
                startActivity(new Intent(getActivity(), DzrbStream.class));
                break;
            case R.id.llgov:
                startActivity(new Intent(getActivity(), GovPhDetails.class));
                break;
            // Only page images of the parsed headline carousel have this listener, so the headline
            // arrays exist here.
            case R.id.imgNews:
                Intent hlIntent = new Intent(getActivity(), HeadlineDetails.class);
                // newsIndex picks the page last selected, and 0 before any swipe.
                hlIntent.putExtra("HL_ID", headlineIds[newsIndex]);
                hlIntent.putExtra("HL_IMAGE", headlineImages[newsIndex]);
                hlIntent.putExtra("HL_TITLE", headlineTitles[newsIndex]);
                hlIntent.putExtra("HL_PUBLISHED", headlinePublished[newsIndex]);
                startActivity(hlIntent);
                break;
            case R.id.imgFB:
                Log.d("FB", "fb");
                // Only pages built by setupFacebookCarousel route their image taps here, after the
                // fb arrays are filled.
                Intent fbIntent = new Intent(getActivity(), FacebookDetails.class);
                fbIntent.putExtra("FB_ID", fbIds[fbIndex]);
                fbIntent.putExtra("FB_CREATED_TIME", fbTimes[fbIndex]);
                fbIntent.putExtra("FB_STORY", fbStories[fbIndex]);
                fbIntent.putExtra("FB_FULL_PICTURE", fbPictures[fbIndex]);
                fbIntent.putExtra("FB_LIKES", fbLikes[fbIndex]);
                fbIntent.putExtra("FB_COMMENTS", fbComments[fbIndex]);
                fbIntent.putExtra("FB_SHARES", fbShares[fbIndex]);
                fbIntent.putExtra("FB_MESSAGE", fbMessages[fbIndex]);
                // FB_SHARE_LINK and FB_SHARES may be null for posts that lack a second action or a
                // shares object.
                fbIntent.putExtra("FB_SHARE_LINK", fbShareLinks[fbIndex]);
                fbIntent.putExtra("FB_TYPE", fbTypes[fbIndex]);
                fbIntent.putExtra("FB_SOURCE", fbSources[fbIndex]);
                startActivity(fbIntent);
                break;
            case R.id.imgIG:
                Log.d("IG", "ig");
                Intent igIntent = new Intent(getActivity(), InstagramDetails.class);
                igIntent.putExtra("IG_ID", igIds[igIndex]);
                igIntent.putExtra("IG_CREATED_TIME", igTimes[igIndex]);
                // IG_STORY carries the caption, IG_FULL_PICTURE the low-resolution image, and
                // IG_VIDEO_URL either the video URL or the "No Video" marker.
                igIntent.putExtra("IG_STORY", igCaptions[igIndex]);
                igIntent.putExtra("IG_FULL_PICTURE", igImages[igIndex]);
                igIntent.putExtra("IG_LIKES", igLikes[igIndex]);
                igIntent.putExtra("IG_SHARE_LINK", igLinks[igIndex]);
                igIntent.putExtra("IG_TYPE", igTypes[igIndex]);
                igIntent.putExtra("IG_VIDEO_URL", igVideoUrls[igIndex]);
                startActivity(igIntent);
                break;
            case R.id.imgTW:
                Intent twIntent = new Intent(getActivity(), TwitterDetails.class);
                twIntent.putExtra("TW_ID", tweetIds[twitterIndex]);
                twIntent.putExtra("TW_CREATED_TIME", tweetTimes[twitterIndex]);
                // TW_STORY carries the tweet text, TW_LIKES the favorite count and TW_SHARE_LINK
                // the first expanded URL.
                twIntent.putExtra("TW_STORY", tweetTexts[twitterIndex]);
                twIntent.putExtra("TW_FULL_PICTURE", tweetMediaUrls[twitterIndex]);
                twIntent.putExtra("TW_LIKES", tweetFavorites[twitterIndex]);
                twIntent.putExtra("TW_SHARE_LINK", tweetUrls[twitterIndex]);
                Log.d("IG", tweetTimes[twitterIndex]);
                startActivity(twIntent);
                break;
            case R.id.imgYT:
                Intent ytIntent = new Intent(getActivity(), YoutubeDetails.class);
                ytIntent.putExtra("YT_ID", ytVideoIds[ytIndex]);
                ytIntent.putExtra("YT_TITLE", ytTitles[ytIndex]);
                ytIntent.putExtra("YT_DESCRIPTION", ytDescriptions[ytIndex]);
                ytIntent.putExtra("YT_THUMB_URL", ytThumbs[ytIndex]);
                // YT_CREATED_TIME is the raw publishedAt text, which is not reformatted like the
                // Facebook and headline dates.
                ytIntent.putExtra("YT_CREATED_TIME", ytPublished[ytIndex]);
                ytIntent.putExtra("YT_CHANNEL_TITLE", ytChannels[ytIndex]);
                startActivity(ytIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the screen. It clears the container, reads profile_id, inflates and binds the views
     * and click listeners, shows the placeholders, and then starts both loads. The placeholders
     * are set before the loads start, so data that arrives later replaces them and not the
     * reverse.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes any views already in the container before this fragment's view is added.
        if (container != null) {
            container.removeAllViews();
        }
        sessionManager = new SessionManager(getContext());
        profileData = sessionManager.getUserData();
        // profileId has to be set here, before loadHeadlines and fetchSocialSettings build their
        // paths with it.
        profileId = profileData.get("profile_id");
        // attachToRoot is false, so the fragment manager adds rootView to the container.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        headlineCarousel = (CarouselView) rootView.findViewById(R.id.carouselView);
        ptvSquare = (SquareView) rootView.findViewById(R.id.sqPtv4);
        ptvSquare.setOnClickListener(this);
        rmtvSquare = (SquareView) rootView.findViewById(R.id.sqRmtv);
        rmtvSquare.setOnClickListener(this);
        dzrbSquare = (SquareView) rootView.findViewById(R.id.sqDzrb);
        dzrbSquare.setOnClickListener(this);
        dwbrSquare = (SquareView) rootView.findViewById(R.id.sqDwbr);
        dwbrSquare.setOnClickListener(this);
        fbTitle = (TextView) rootView.findViewById(R.id.tvFbTitle);
        fbCarousel = (CarouselView) rootView.findViewById(R.id.carouselFb);
        igTitle = (TextView) rootView.findViewById(R.id.tvIgTitle);
        igCarousel = (CarouselView) rootView.findViewById(R.id.carouselInstagram);
        twitterTitle = (TextView) rootView.findViewById(R.id.tvTwitterTitle);
        twitterCarousel = (CarouselView) rootView.findViewById(R.id.carouselTwitter);
        youtubeTitle = (TextView) rootView.findViewById(R.id.tvYoutubeTitle);
        youtubeCarousel = (CarouselView) rootView.findViewById(R.id.carouselYoutube);
        mainScroll = (ScrollView) rootView.findViewById(R.id.mainScrollView);
        // Scrolls the main view back to the top.
        mainScroll.smoothScrollTo(0, 0);
        govLayout = (RelativeLayout) rootView.findViewById(R.id.llgov);
        govLayout.setOnClickListener(this);
        showHeadlinePlaceholder(inflater);
        showFacebookPlaceholder(inflater);
        showInstagramPlaceholder(inflater);
        showTwitterPlaceholder(inflater);
        showYoutubePlaceholder(inflater);
        // Headlines and settings load in parallel, and neither waits for the other.
        loadHeadlines(inflater);
        fetchSocialSettings(inflater);
        return rootView;
    }

    // Loads the account settings; parsing them starts the Twitter, Facebook, Instagram and YouTube chain
    public void fetchSocialSettings(final LayoutInflater inflater) {
        // The settings path is "/<profileId>/settings", relative to ApiClient's base. On success
        // parseSocialSettings stores the values and starts the feed chain.
        ApiClient.get(getContext(), "/" + profileId + "/settings", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // On failure only a log is written, so no feed request is made and the four social
                // carousels keep their placeholders.
                Log.d("getToken " + content, error.toString());
            }

            @Override
            public void onStart() {
                Log.d("getToken", "start");
            }

            @Override
            public void onSuccess(String content) {
                parseSocialSettings(content, inflater);
                Log.d("getToken", "success");
            }
        });
    }
}
