/*
 * Wraps one Google Analytics tracker behind static methods that send event, screen-view and user
 * sign-in or sign-out hits. init must run first: it builds the single instance held in a static
 * field, configures its tracker from an XML resource and turns on advertising-id collection. Until
 * then every send method returns without doing anything. The createEvent overloads all funnel into
 * the four-argument form, which treats Long.MIN_VALUE as "no value". setUser sets or clears the
 * user id on the tracker so that later hits carry it, and reports the change as a UX event; the
 * string constants supply category, action and screen-name text.
 */
package com.zennero.Zennero.analyzer;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zennero.Zennero.R;
import com.zennero.Zennero.network.SBUser;

public class GoogleAnalyzer
{

    /**
     * Private so that instances come only from init; GoogleAnalytics.getInstance returns the
     * library's shared analytics object for the context, and newTracker reads the tracker settings
     * from the zennero_tracker XML resource.
     */
    private GoogleAnalyzer(Context context)
    {
        appAnalytics = GoogleAnalytics.getInstance(context);
        appTracker = appAnalytics.newTracker(R.xml.zennero_tracker);
        appTracker.enableAdvertisingIdCollection(true);
    }

    /**
     * Each call builds a new instance with a new tracker and replaces the earlier one; the send
     * methods act only after the first call has stored an instance.
     */
    public static void init(Context context)
    {
        analyzer = new GoogleAnalyzer(context);
    }

    /**
     * Sends an event with no label and no value by passing null to the three-argument form.
     */
    public static void createEvent(String category, String action)
    {
        createEvent(category, action, null);
    }

    public static void createEvent(String category, String action, String label)
    {
        // 0x8000000000000000L is Long.MIN_VALUE, the sentinel that the four-argument form reads as
        // "no value", so no value is set on the hit.
        createEvent(category, action, label, 0x8000000000000000L);
    }

    /**
     * Builds and sends one event hit. It returns silently when init has not run, or when category
     * or action is null, because the code requires both before building the hit.
     */
    public static void createEvent(String category, String action, String label, long value)
    {
        if(analyzer != null && analyzer.appTracker != null)
        {
            com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            if(category != null && action != null)
            {
                builder.setCategory(category).setAction(action);
                if(label != null)
                    builder.setLabel(label);
                // A caller cannot send Long.MIN_VALUE itself, because it matches the sentinel. For
                // example, createEvent(c, a, null, Long.MIN_VALUE) sends the event without a
                // value, while 0 or -5 are sent as given.
                if(value != 0x8000000000000000L)
                    builder.setValue(value);
                analyzer.appTracker.send(builder.build());
            }
        }
    }

    /**
     * A non-null user with a non-zero id counts as signed in; a null user or id 0 counts as signed
     * out. In both cases the user-id field is updated before the single UX event is sent, so that
     * hit already reflects the new state.
     */
    public static void setUser(SBUser user)
    {
        if(analyzer != null && analyzer.appTracker != null)
        {
            com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            if(user != null && user.getUserId() != 0L)
            {
                // The id goes to the tracker as decimal text; for example, id 42 sets the "&uid"
                // field to "42". Values set on a Tracker are attached to each later hit until they
                // are set again.
                analyzer.appTracker.set(kGATrackUserId, (new StringBuilder()).append("").append(user.getUserId()).toString());
                builder.setCategory(kGACategoryUX).setAction(kGAUserActionLogin);
            } else
            {
                analyzer.appTracker.set(kGATrackUserId, null);
                builder.setCategory(kGACategoryUX).setAction(kGAUserActionLogout);
            }
            analyzer.appTracker.send(builder.build());
        }
    }

    /**
     * The name is set on the tracker before an empty screen-view hit is sent, and the hit takes
     * the name from the tracker. The name stays set afterwards, so later event hits carry it too.
     * A null name sends nothing and leaves the previous name in place.
     */
    public static void measureScreen(String screenName)
    {
        if(analyzer != null && analyzer.appTracker != null && screenName != null)
        {
            analyzer.appTracker.setScreenName(screenName);
            analyzer.appTracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
        }
    }

    /**
     * Single shared instance set by init; it is null until then, and every send method checks for
     * that.
     */
    private static GoogleAnalyzer analyzer;
    private GoogleAnalytics appAnalytics;
    private Tracker appTracker;
    /**
     * Field key passed to Tracker.set for the user id; setUser writes the id string, or null,
     * under it.
     */
    private static String kGATrackUserId = "&uid";
    /**
     * Action text for setUser's UX events: Login when a non-zero id is set, Logout when the id is
     * cleared.
     */
    public static final String kGAUserActionLogin = "User Sign In";
    public static final String kGAUserActionLogout = "User Sign off";
    public static final String kGACategoryUX = "UX";
    /**
     * Only the string values reach the tracker, never the constant names. Constants with equal
     * text, such as the Unauth and Auth "Press Like Button" pair, therefore cannot be told apart
     * by the action text alone.
     */
    public static final String kGACategoryEventSignupSignin = "Signup/Signin";
    public static final String kGAEventSignPressFacebookButton = "Press Facebook Button";
    public static final String kGAEventSignPressSignWithEmailButton = "Press Signin With Email Button";
    public static final String kGACategoryEventUnauthBeatDetail = "Unauth Beat Detail";
    public static final String kGAEventUnauthBeatDetailPressLikeButton = "Press Like Button";
    public static final String kGAEventUnauthBeatDetailPressLikeNumberButton = "Press Like Number";
    public static final String kGAEventUnauthBeatDetailPressEchoButton = "Press Echo Button";
    public static final String kGAEventUnauthBeatDetailPressProfileIcon = "Press Profile Icon";
    public static final String kGAEventUnauthBeatDetailPressMoreButton = "Press More Button";
    public static final String kGACategoryEventUnauthMain = "Unauth Main";
    public static final String kGAEventUnauthMainPressShareButton = "Press Share Button";
    public static final String kGAEventUnauthMainPressProfileButton = "Press Profile Button";
    public static final String kGAEventUnauthMainPressSigninButton = "Press Signin Button";
    public static final String kGACategoryEventUnauthProfile = "Unauth Profile";
    /**
     * Same text as kGAEventUnauthMainPressSigninButton, so the two are identical once sent.
     */
    public static final String kGAEventUnauthProfilePressSigninButton = "Press Signin Button";
    public static final String kGACategoryEventAuthBeatDetail = "Auth Beat Detail";
    public static final String kGAEventAuthBeatDetailPressProfileIcon = "Press Profile Icon";
    public static final String kGAEventAuthBeatDetailPressLikeNumberButton = "Press Like Number";
    public static final String kGAEventAuthBeatDetailPressLikeButton = "Press Like Button";
    public static final String kGAEventAuthBeatDetailPressEchoButton = "Press Echo Button";
    public static final String kGAEventAuthBeatDetailPressMoreButton = "Press More Button";
    public static final String kGAEventAuthBeatDetailPressDeleteButton = "Press Delete Button";
    public static final String kGAEventAuthBeatDetailPressReportButton = "Press Report Button";
    public static final String kGACategoryEventAuthMood = "Auth Mood";
    public static final String kGAEventAuthMoodSelectPredefineMood = "Select Predefined Mood";
    public static final String kGAEventAuthMoodSelectCustomDefineMood = "Select Custom Define Mood";
    public static final String kGAEventAuthMoodSearchForMood = "Search Mood";
    public static final String kGAEventAuthMoodPressColorPanel = "Press Color Panel";
    public static final String kGACategoryEventAuthExplore = "Auth Explore";
    public static final String kGAEventAuthExploreSelectMood = "Press Explore Mood";
    public static final String kGAEventAuthExploreSelectProfile = "Press Explore Profile";
    public static final String kGACategoryEventAuthSearch = "Auth Search";
    public static final String kGAEventAuthSearchPressPredefineTag = "Press Predefine Tag";
    public static final String kGAEventAuthSearchCustomInput = "Custom Search";
    public static final String kGACategoryEventAuthProfile = "Auth Profile";
    public static final String kGAEventAuthProfilePressFindFriendsButton = "Press Find Friends Button";
    public static final String kGAEventAuthProfilePressBeatButton = "Press Beat Button";
    public static final String kGAEventAuthProfilePressFollowButton = "Press Follow Button";
    public static final String kGAEventAuthProfilePressEditButton = "Press Edit Button";
    public static final String kGAEventAuthProfilePressSettingButton = "Press Setting Button";
    public static final String kGAEventAuthProfileChangeProfilePhoto = "Change Profile Photo";
    public static final String kGAEventAuthProfileChangeCoverPhoto = "Change Cover Photo";
    public static final String kGAEventAuthProfileSwipeDescriptionView = "Swipe Description View";
    public static final String kGACategoryEventAuthFindFriends = "Auth Find Friends";
    public static final String kGAEventAuthFindFriendsInviteContactFriends = "Invite Contact Friends using email";
    public static final String kGACategoryEventAuthMain = "Auth Main";
    public static final String kGAEventAuthMainPressProfileButton = "Press Profile Button";
    public static final String kGAEventAuthMainPressSearchButton = "Press Search Button";
    public static final String kGAEventAuthMainPressShareButton = "Press Share Button";
    public static final String kGACategoryEventAuthShare = "Auth Share";
    public static final String kGAEventAuthShareSelectMood = "Select Mood";
    public static final String kGAEventAuthShareChangeMoodColor = "Change Mood Color";
    public static final String kGAEventAuthShareSelectSong = "Select Song";
    public static final String kGAEventAuthShareSearchSong = "Search Song";
    public static final String kGAEventAuthShareSelectLocation = "Select Location";
    public static final String kGAEventAuthShareSelectMentionTag = "Select Mention Tag";
    public static final String kGAEventAuthSharePressFilter = "Select Filter";
    public static final String kGAEventAuthSharePressShareSuccess = "Press Share Success";
    public static final String kGAEventAuthSharePressShareFail = "Press Share Fail";
    public static final String kGAEventAuthShareExportToFacebook = "Export To Facebook";
    public static final String kGAEventAuthShareExportToInstagram = "Export To Instagram";
    public static final String kGACategoryEventAuthSetting = "Auth Setting";
    public static final String kGAEventAuthSettingChangeMusicLocation = "Change Music Location";
    public static final String kGAEventAuthSettingChangeNotificationPreference = "Change Notification Preference";
    public static final String kGAEventAuthSettingPressFeedbackButton = "Press Feedback Button";
    public static final String kGAEventAuthSettingPressLogoutButton = "Press Logout Button";
    /**
     * Screen-name text. kGAScreenUnauthMain and kGAScreenAuthMain equal kGACategoryEventUnauthMain
     * and kGACategoryEventAuthMain, so the same text can appear both as a screen name and as an
     * event category.
     */
    public static final String kGAScreenSignup = "Signup";
    public static final String kGAScreenSignin = "Signin";
    public static final String kGAScreenWelcome = "Welcome";
    public static final String kGAScreenUnauthDetailBeat = "Unauth Detail Beat";
    public static final String kGAScreenUnauthMain = "Unauth Main";
    public static final String kGAScreenUnauthProfile = "Unauth Profile";
    public static final String kGAScreenAuthActivity = "Auth Activity";
    public static final String kGAScreenAuthDetailBeat = "Auth Detail Beat";
    public static final String kGAScreenAuthExplore = "Auth Explore";
    public static final String kGAScreenAuthExploreByMood = "Auth Explore by mood";
    public static final String kGAScreenAuthFilter = "Auth Filter";
    public static final String kGAScreenAuthFindContactFriends = "Auth Find Contact Friends";
    public static final String kGAScreenAuthFindFacebookFriends = "Auth Find Facebook Friends";
    public static final String kGAScreenAuthMain = "Auth Main";
    public static final String kGAScreenAuthMainComposer = "Auth Main Composer";
    public static final String kGAScreenAuthMentionTag = "Auth Mention Tag";
    public static final String kGAScreenAuthMusicLocation = "Auth Music Location";
    public static final String kGAScreenAuthNotificationPreference = "Auth Notification Preference";
    public static final String kGAScreenAuthPhotoLibrary = "Auth Photo Library";
    public static final String kGAScreenAuthPickLocation = "Auth Pick Location";
    public static final String kGAScreenAuthPickMood = "Auth Pick Mood";
    public static final String kGAScreenAuthPickSong = "Auth Pick Song";
    public static final String kGAScreenAuthProfile = "Auth Profile";
    public static final String kGAScreenAuthLikedTable = "Auth Liked Table";
    public static final String kGAScreenAuthFollowing = "Auth Following";
    public static final String kGAScreenAuthFollower = "Auth Follower";
    public static final String kGAScreenAuthEditProfile = "Auth Edit Profile";
    public static final String kGAScreenAuthSetting = "Auth Setting";
    public static final String kGAScreenAuthChangePassword = "Auth Change Password";
    public static final String kGAScreenAuthSearchBase = "Auth Search Base";
    public static final String kGAScreenAuthSearchBeat = "Auth Search Beat";
    public static final String kGAScreenAuthSearchPeople = "Auth Search People";
    public static final String kGAScreenAuthEchoPost = "Auth Echo Post";

}
