/*
 * Holds app-wide settings as public mutable static fields: credentials and account identifiers,
 * two values decrypted through CipherUtils when the class loads, format templates for API paths,
 * and the current locale, region and coordinates.
 */
package com.valtatec.duterte.network2;

public class Constants {

    public static String consumerKey = "";
    public static String consumerSecret = "";
    public static String apiKey = "";
    public static String facebookUsername = "";

    public static String instagramUsername = "";
    public static String instagramAccessToken = "";
    public static String twitterUsername = "";
	public static String youtubeChannelId = "";

    public static String ptvYoutubeUrl = "";
    public static String rtvmYoutubeUrl = "";

    private static byte[] encryptedKey = {};
    private static byte[] encryptedSecret = {};

    /**
     * Decrypted once at class load; each is null if CipherUtils fails.
     */
    public static String decryptedKey = CipherUtils.decryptString(encryptedKey);
    public static String decryptedSecret = CipherUtils.decryptString(encryptedSecret);

    /**
     * Templates for String.format that fill each %s in order: surveyPath with "a" and "7" gives
     * "/a/surveys/7".
     */
    public static String headlinesPath = "/%s/headlines";
    public static String surveysPath = "/%s/surveys";
    public static String surveyPath = "/%s/surveys/%s";

    public static String captionsPath = "/%s/captions";
    public static String captionPath = "/%s/captions/%s";
    public static String captionItemPath = "/%s/captions/%s/%s";

    public static String incidentsPath = "/%s/incidents";

    public static String messagesPath = "/%s/messages";
    public static String messagePath = "/%s/messages/%s";

    public static String locale = "";
    public static String region = "";

    /**
     * These stay 0.0 until some caller assigns them.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
}
