/*
 * Runs the screen where the user finishes a beat before posting it: a photo, a song, a mood, a
 * location, a message with @mentions, and switches for Facebook and Instagram. Song, mood and
 * location rows are row fragments; tapping the song or mood row slides it over the container and
 * opens a picker fragment, while the location row opens a separate activity. Picker results flow
 * back into fields of this activity, and doShare copies them into the BeatCreator singleton and
 * submits it. After a successful submit the screen either finishes or first builds and shares an
 * Instagram video.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.JsonParser;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.views.TagEditText;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.events.ShareBeatEvent;
import com.zennero.Zennero.ffmpeg.FFMpegHelper;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.share.BeatCreator;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.unit.ItunesMusic;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CoachMarkInjector;
import com.zennero.Zennero.util.CoachMarkManager;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.InstagramHelper;
import com.zennero.Zennero.util.MoodManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.io.File;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

public class ComposeBeatActivity extends BaseActivity {

    public static final int REQUEST_COMPOSEBEAT = 2888;


    private Toolbar toolbar;
    private Toolbar editTextToolbar;
    private TransformPickSongFragment pickSong;
    private TransformPickMoodFragment pickMood;
    private TransformPickLocationFragment pickLocation;
    private PickBeatElementFragment contentFragment;
    private FrameLayout pickSongFrame;
    private FrameLayout pickMoodFrame;
    private FrameLayout pickLocationFrame;
    private FrameLayout contentFrame;
    private SwitchCompat facebookSwitch;
    private SwitchCompat instagramSwitch;

    /**
     * Non-null while a song or mood row is zoomed over the container; onBackPressed checks it to
     * decide between closing the picker and leaving the screen.
     */
    private View mCurrentTransformView;
    /**
     * Animation now running, so a new zoom can cancel it; the end and cancel listeners reset it to
     * null.
     */
    private Animator mCurrentAnimator;
    /**
     * Created by each zoom; it plays the reverse animation back to that zoom's start bounds, and
     * onBackPressed invokes it.
     */
    private View.OnClickListener onClick;
    private ImageView userGeneratedPhotoImageView;
    private TagEditText messageInput;
    /**
     * Taken from the beat already in BeatCreator, then replaced by the song picker; doShare
     * refuses to post while it is null.
     */
    private AbstractMusic currentSong;
    /**
     * Six hex digits when produced by randomColor; replaced by the mood row's color callback or by
     * the color MoodManager maps from a picked mood.
     */
    private String currentMoodColor;
    /**
     * Empty until a mood is picked; doShare only copies a non-empty value into BeatCreator.
     */
    private String mMoodTag = "";
    private String currentLocationName;
    private String currentLocationId;
    /**
     * Null unless the Facebook switch is on and a session token is found; doShare posts "0" in its
     * place when it is null.
     */
    private String facebook_access_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_beat);
        setTheme(R.style.Theme_AppCompat_Light);


        // This screen draws its own toolbar and edit-text toolbar from the layout, so the support
        // action bar is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        userGeneratedPhotoImageView = (ImageView) findViewById(R.id.user_generated);
        pickSongFrame = (FrameLayout) findViewById(R.id.pickSongRow);
        contentFrame = (FrameLayout) findViewById(R.id.contentFragment);
        pickMoodFrame = (FrameLayout) findViewById(R.id.pickMoodRow);
        pickLocationFrame = (FrameLayout) findViewById(R.id.pickLocationRow);
        facebookSwitch = (SwitchCompat) findViewById(R.id.shareToFacebookSwitchCompat);
        instagramSwitch = (SwitchCompat) findViewById(R.id.shareToInstagramSwitchCompat);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editTextToolbar = (Toolbar) findViewById(R.id.editTextToolbar);
        messageInput = (TagEditText)findViewById(R.id.message_edit_text);

        // set the users photo
        userGeneratedPhotoImageView.setImageURI(BeatCreator.getSingleton().getImageUri());

        /* if the song wasn't picked */
        if (currentSong == null)
            currentSong = BeatCreator.getSingleton().getBeat().getBeatMusic();

        // A new random color is drawn on every onCreate, including recreation after a
        // configuration change.
        currentMoodColor = randomColor();


        // On a fresh start the three row fragments are created and added; after recreation the
        // fragment manager has restored them, so they are only looked up by container id.
        if(savedInstanceState == null) {
            pickSong = new TransformPickSongFragment();
            if(currentSong != null) {
                Bundle bundle = new Bundle();
                // The song goes to the row fragment as JSON under the "song" key, so the fragment
                // can rebuild it from its arguments after recreation.
                bundle.putString("song", currentSong.toJson());
                pickSong.setArguments(bundle);
            }

            // The nested MoodRowFragment is used so the mood row can report color changes back to
            // this activity.
            pickMood = new MoodRowFragment(currentMoodColor);

            pickLocation = new TransformPickLocationFragment();

            getSupportFragmentManager().beginTransaction().
                    add(R.id.pickSongRow, pickSong, "pickSong").
                    add(R.id.pickMoodRow, pickMood, "pickMood").
                    add(R.id.pickLocationRow, pickLocation, "pickLocation").
                    commit();
        }else{
            // The row fragments are looked up here.
            pickSong = (TransformPickSongFragment)getSupportFragmentManager().findFragmentById(R.id.pickSongRow);
            // These casts rely on the containers holding the fragments added in the fresh-start
            // branch; MoodRowFragment satisfies the TransformPickMoodFragment cast.
            pickMood = (TransformPickMoodFragment)getSupportFragmentManager().findFragmentById(R.id.pickMoodRow);
            pickLocation = (TransformPickLocationFragment)getSupportFragmentManager().findFragmentById(R.id.pickLocationRow);
        }


        // Hook clicks to transform views
        pickSongFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zoom reads this tag to choose which picker fragment to show, so the tag must be
                // set before zoom is called.
                v.setTag(R.id.pickSongRow);
                zoom(v);
                pickSong.transform();
            }
        });
        pickMoodFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(R.id.pickMoodRow);
                zoom(v);
                pickMood.transform();
            }
        });
        pickLocationFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(R.id.pickLocationRow);
                // The location row is not zoomed; the picked place comes back in onActivityResult
                // under request code 1234.
                startActivityForResult(new Intent(ComposeBeatActivity.this, LocationActivity.class), 1234);
            }
        });


        // Any change to the Facebook switch runs facebookSwitchListener, which fetches or clears
        // the access token.
        facebookSwitch.setOnCheckedChangeListener(facebookSwitchListener);

        toolbar.inflateMenu(R.menu.share);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                switch (itemId) {
                    case R.id.action_done:
                        // Done runs the whole validation and submit path in doShare.
                        doShare();
                        break;
                }
                return true;
            }
        });

        editTextToolbar.inflateMenu(R.menu.tag_edittext);
        editTextToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                switch (itemId) {
                    case R.id.action_at_sign:
                        // The mention picker answers under request code 2310, and onActivityResult
                        // appends the chosen user to the message.
                        startActivityForResult(new Intent(ComposeBeatActivity.this, MentionActivity.class), 2310);
                }
                return true;
            }
        });
        // The edit-text toolbar starts off-screen and only slides in while the message field has
        // focus.
        hideEditTextToolbar();
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showEditTextToolbar();
                } else {
                    hideEditTextToolbar();
                }
            }
        });


        instagramSwitch.setOnCheckedChangeListener(onInstagramSwitchCheckedChange);

        // Runs after every listener is attached, since the coach mark's done callback focuses
        // input on the message field.
        showCoachMark();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_compose_beat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // convert from int hex to string hex
    private String colorIntToHex(int color) {
        // The mask drops the alpha byte, so an opaque 0xFF336699 becomes "336699", with no leading
        // '#'.
        return String.format("%06X", (0xFFFFFF & color));
    }

    // generate a random mood color
    private String randomColor() {

        String aColor = "";
        int minimum = 1;
        Random rn = new Random();
        int range = 12 + 1;
        // nextInt(13) yields 0 to 12, so randomNum falls in 1 to 13 and each value selects one of
        // the thirteen mood color resources below.
        int randomNum = rn.nextInt(range) + minimum;

        if (randomNum == 1) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_1));
        } else if (randomNum == 2) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_2));
        } else if (randomNum == 3) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_3));
        } else if (randomNum == 4) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_4));
        } else if (randomNum == 5) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_5));
        } else if (randomNum == 6) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_6));
        } else if (randomNum == 7) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_7));
        } else if (randomNum == 8) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_8));
        } else if (randomNum == 9) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_9));
        } else if (randomNum == 10) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_10));
        } else if (randomNum == 11) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_11));
        } else if (randomNum == 12) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_12));
        } else if (randomNum == 13) {
            aColor = this.colorIntToHex(getResources().getColor(R.color.mood_13));
        }

        return aColor;
    }

    /**
     * Slides the tapped row from its own place to the top-left of the container over 250 ms, then
     * adds the matching picker below it, and builds the closure that reverses both. Only a song or
     * mood row reaches here; it does nothing while another row is still zoomed.
     */
    public void zoom(final View view) {

        // Stops a reverse animation that is still running, so two animators never move views at
        // the same time.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // A second tap while a row is zoomed is ignored; the row must first be closed through
        // onClick, which clears mCurrentTransformView.
        if (mCurrentTransformView == null) {
            final Rect startBounds = new Rect();
            final Rect finalBounds = new Rect();
            final Point globalOffset = new Point();
            view.getGlobalVisibleRect(startBounds);

            // This container view is the container for the one that will be fullscreen
            final View container = findViewById(R.id.container);
            container.getGlobalVisibleRect(finalBounds, globalOffset);


            // Both rectangles are shifted into the container's coordinates, which View.X and
            // View.Y use. For example, a row at global top 400 inside a container whose global top
            // is 100 moves from Y 300 to Y 0.
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);


            AnimatorSet set = new AnimatorSet();
            // X and Y animate together from the row's position to the container's top-left corner.
            set
                    .play(ObjectAnimator.ofFloat(view, View.X, startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(view, View.Y, startBounds.top, finalBounds.top));
            set.setDuration(250);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    mCurrentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);


                    mCurrentAnimator = null;
                }
            });
            set.start();
            // The set is stored only after it starts; the end and cancel listeners above reset it
            // to null.
            mCurrentAnimator = set;
            mCurrentTransformView = view;

            // Show new small view content
            switch ((int) view.getTag()) {
                // The tag set by the click listener decides which picker fills the content frame;
                // the nested picker classes report their choice back to this activity.
                case R.id.pickSongRow:
                    contentFragment = new SongPickerFragment();
                    break;
                case R.id.pickMoodRow:
                    contentFragment = new MoodPickerFragment();
                    break;

            }

            showContentFragment();

            // The closure captures this zoom's view and start bounds, so it can undo this exact
            // zoom later.
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view1) {

                    // Only end values are given, so the row animates from wherever it is now back
                    // to its original place.
                    AnimatorSet set = new AnimatorSet();
                    set
                            .play(ObjectAnimator.ofFloat(view, View.X, startBounds.left))
                            .with(ObjectAnimator.ofFloat(view, View.Y, startBounds.top));
                    set.setDuration(250);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            // The picker frame starts fading out together with the reverse slide,
                            // not after it.
                            hideContentFragment();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            mCurrentAnimator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);

                            mCurrentAnimator = null;
                        }
                    });
                    set.start();
                    mCurrentAnimator = set;
                    // Cleared right away, not when the animation ends, so a new zoom is allowed
                    // while the row is still moving back; zoom cancels this animator first.
                    mCurrentTransformView = null;
                }
            };

        }
    }

    /*
     * The fragment manager only adds fragments of public static classes, so the row and picker
     * fragments that report back to this screen are the nested classes below.
     */

    @SuppressLint("ValidFragment")
    public static class MoodRowFragment extends TransformPickMoodFragment {
        /**
         * Hands the random color from onCreate to the mood row fragment.
         */
        public MoodRowFragment(String randomColor) {
            super(randomColor);
        }

        /**
         * The fragment manager needs this public no-argument constructor to rebuild the fragment
         * after recreation.
         */
        public MoodRowFragment() {
        }

        /**
         * Each color change from the row is sent to the hosting ComposeBeatActivity; getActivity()
         * must be that activity.
         */
        @Override
        public void onResult(String hex_color) {
            ((ComposeBeatActivity) getActivity()).onMoodColorChange(hex_color);
        }
    }

    /**
     * The parent's onResult runs first, then the song is handed to the activity.
     */
    public static class SongPickerFragment extends PickSongFragment {
        @Override
        public void onResult(AbstractMusic pick_music) {
            super.onResult(pick_music);
            ((ComposeBeatActivity) getActivity()).onSongPicked(pick_music);
        }
    }

    /**
     * The picked mood arrives as a pair whose first part is the mood text and second part is
     * passed to MoodManager for the color.
     */
    public static class MoodPickerFragment extends PickMoodFragment {
        @Override
        public void onResult(Pair<String, String> moodTextColor) {
            ((ComposeBeatActivity) getActivity()).onMoodPicked(moodTextColor);
        }
    }

    /**
     * Logs an analytics event and keeps the new color for doShare.
     */
    private void onMoodColorChange(String hex_color) {
        GoogleAnalyzer.createEvent("Auth Share", "Change Mood Color");
        currentMoodColor = hex_color;
    }

    /**
     * onBackPressed runs the zoom's reverse closure and closes the picker before the row gets the
     * new song; the field is cleared again afterward.
     */
    private void onSongPicked(AbstractMusic pick_music) {
        onBackPressed();
        mCurrentTransformView = null;
        pickSong.setSong(pick_music);
        currentSong = pick_music;

        // Returns the toolbar to translation 0, in case it was moved while the picker was open.
        ViewCompat.animate(toolbar).translationY(0).setInterpolator(new DecelerateInterpolator()).setListener(null);

        // Stops music the picker may have been playing; any exception here is ignored so a missing
        // player does not block the pick.
        try {
            AppController.getInstance().getMusicPlayer().cleanup();
        }catch (Exception e){}
    }

    /**
     * Closes the picker as onSongPicked does, then updates the row label, the tag kept for
     * doShare, and the row's circle color.
     */
    private void onMoodPicked(Pair<String, String> moodTextColor) {
        onBackPressed();
        mCurrentTransformView = null;
        pickMood.setMood(moodTextColor.first);
        mMoodTag = moodTextColor.first;

        GoogleAnalyzer.createEvent("Auth Share", "Select Mood");


        // The picked mood overrides any random or row-chosen color with the color MoodManager
        // gives for that mood.
        currentMoodColor = MoodManager.getMoodColorStringFromMood(moodTextColor.second);

        pickMood.updateCircleColor(currentMoodColor);
    }

    /**
     * The frame starts fully transparent and flattened and grows to full size in 250 ms while the
     * picker fragment is added.
     */
    private void showContentFragment() {
        contentFrame.setAlpha(0f);
        contentFrame.setScaleY(0f);
        contentFrame.setVisibility(View.VISIBLE);
        // add the content fragment
        getSupportFragmentManager().beginTransaction().add(R.id.contentFragment, contentFragment, "Content").commit();
        // The edit-text toolbar is hidden so it does not overlap the open picker.
        contentFrame.animate().alpha(1f).scaleY(1f).setDuration(250).setListener(null);
        this.hideEditTextToolbar();
    }

    /**
     * The frame collapses to alpha 0 and scaleY 0 and is handed to ViewDismissOnAnimationEnd when
     * the animation ends; the edit-text toolbar slides back in.
     */
    private void hideContentFragment() {
        contentFrame.animate().alpha(0f).scaleY(0f).setListener(new ViewDismissOnAnimationEnd(contentFrame));
        showEditTextToolbar();
    }

    /**
     * With a row zoomed, Back closes the picker: the picker gets its own onBackPressed, then the
     * zoom is reversed. Otherwise Back leaves the screen as usual.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentTransformView != null) {
            if (contentFragment != null) {
                contentFragment.onBackPressed();
            }
            // onClick is always set when mCurrentTransformView is non-null, since zoom assigns
            // both in the same pass.
            onClick.onClick(mCurrentTransformView);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * SimpleFacebook is given each result first so a login started by the Facebook switch can
     * finish; only RESULT_OK results for the mention and location pickers are handled here.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The Facebook sign-in that the Facebook switch starts answers here.
        SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 2310) {
                if (data != null && data.getExtras() != null) {
                    JsonParser parser = new JsonParser();
                    User user = User.newUser(parser.parse(data.getStringExtra("user")));
                    if (user != null) {
                        // The username is appended with spaces around it. For example, "hi" and a
                        // user named ann give "hi @ann ". The user is also registered as tagged
                        // and the cursor moves to the end.
                        messageInput.setText(messageInput.getText() + " @" + user.getUsername() + " ");
                        messageInput.addTaggedUser(user);
                        messageInput.setSelection(messageInput.getText().length());
                    }
                }
            } else if (requestCode == 1234) {
                // The location activity is reached without zoom, so there is no zoom state to
                // undo; the field is only cleared.
                mCurrentTransformView = null;

                String location = data.getStringExtra("pickedLocationName");
                pickLocation.setLocation(location);
                currentLocationName = data.getStringExtra("pickedLocationName");
                currentLocationId = data.getStringExtra("pickedLocationId");

                GoogleAnalyzer.createEvent("Auth Share", "Select Location");

            }
        }

        // The superclass receives every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Slides the edit-text toolbar back to its laid-out position.
     */
    public void showEditTextToolbar() {
        editTextToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator());
    }

    private void hideEditTextToolbar() {
        // Moves the toolbar 80 dp up, off its laid-out position.
        editTextToolbar.animate().translationY(-CommonUtils.DpToPx(80));
    }

    /////////////////////
    // Listeners

    private CompoundButton.OnCheckedChangeListener facebookSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        // Turning the switch on logs value 1 and, only for a signed-in Facebook user, reads the
        // current session token or starts a login that stores it. Turning it off clears the token
        // and logs value 0.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                GoogleAnalyzer.createEvent("Auth Share", "Export To Facebook", "", 1L);

                final SimpleFacebook facebook = SimpleFacebook.getInstance(ComposeBeatActivity.this);
                // For users who are not Facebook users the switch changes nothing, and the token
                // stays null.
                if (SBUser.currentUser() != null && SBUser.currentUser().isFacebookUser()) {
                    if (facebook.isLogin()) {
                        // The token is read when the switch is turned on, not when the share is
                        // pressed.
                        facebook_access_token = facebook.getSession().getAccessToken();
                    } else {
                        // The token is set only in onLogin; a failed login sets it to null, and
                        // the other callbacks leave it as it was.
                        facebook.login(new OnLoginListener() {
                            @Override
                            public void onLogin() {
                                facebook_access_token = facebook.getSession().getAccessToken();
                            }

                            @Override
                            public void onNotAcceptingPermissions(Permission.Type type) {

                            }

                            @Override
                            public void onThinking() {

                            }

                            @Override
                            public void onException(Throwable throwable) {

                            }

                            @Override
                            public void onFail(String s) {
                                facebook_access_token = null;
                            }
                        });
                    }
                }
            } else {
                facebook_access_token = null;

                GoogleAnalyzer.createEvent("Auth Share", "Export To Facebook", "", 0L);
            }
        }
    };

    /**
     * Turning the switch on shows a warning dialog. Accepting keeps it on and logs value 1;
     * cancelling turns it off again. The switch is only read after a successful post.
     */
    private CompoundButton.OnCheckedChangeListener onInstagramSwitchCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                final Dialog dialog = new Dialog(ComposeBeatActivity.this, getString(R.string.compose_beat_share_to_instagram), getString(R.string.compose_beat_share_to_instagram_warning));
                ButtonFlat acceptButton = dialog.getButtonAccept();
                if (acceptButton != null)
                    acceptButton.setText(getString(R.string.ok));

                dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoogleAnalyzer.createEvent("Auth Share", "Export To Instagram", "", 1L);

                        dialog.dismiss();
                    }
                });
                dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecking here calls this listener again with isChecked false, which
                        // logs the value-0 event.
                        buttonView.setChecked(false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                GoogleAnalyzer.createEvent("Auth Share", "Export To Instagram", "", 0L);
            }

        }
    };


    @Override
    protected String getScreenName() {
        return "Auth Main Composer";
    }

    /**
     * The coach mark overlays the container only while CoachMarkManager allows it for this key.
     * The soft keyboard stays hidden until the user taps done, and then it is shown for the
     * message field.
     */
    private void showCoachMark() {
        if (CoachMarkManager.shouldShow("key_show_composer_beat_coachmark")) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            final CoachMarkInjector ci = new CoachMarkInjector((ViewGroup) findViewById(R.id.container), getSupportFragmentManager());
            CoachMarkComposerFragment coachMarkComposerFragment = new CoachMarkComposerFragment();
            coachMarkComposerFragment.setDoneListener(new CoachMarkComposerFragment.DoneListener() {
                @Override
                public void done() {
                    ci.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // This call is needed before CoachMarkManager.complete; the done callback only
            // dismisses the overlay through ci.
            ci.show(null, coachMarkComposerFragment, true);

            // Completion is recorded as soon as the coach mark is shown, not when the user taps
            // done.
            CoachMarkManager.complete("key_show_composer_beat_coachmark");
        }
    }


    /**
     * Without a song it only warns. Otherwise it copies every chosen field into BeatCreator, shows
     * a progress dialog, and submits; the listener then finishes the screen or continues to
     * Instagram.
     */
    private void doShare() {
        if (this.currentSong == null) {
            Timber.e("currentSong == null Error");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.compose_beat_no_song_warning));
            builder.setNegativeButton(R.string.ok, null);
            builder.show();
        } else {
            // A SoundCloud track is rebuilt as an ItunesMusic from its JSON object before it is
            // stored on the beat.
            if (currentSong.getMusicType().getType() == AbstractMusic.ServerMusicType.SERVER_MUSIC_TYPE_SOUNDCLOUD) {
                // Convert Soundcloud music to Itunes.
                AbstractMusic tempMusic = ItunesMusic.newItunesMusic(currentSong.toJsonObject());
                currentSong = tempMusic;
            }

            // add the mood tag
            if (mMoodTag != null && !mMoodTag.isEmpty())
                BeatCreator.getSingleton().setMoodName(mMoodTag);

            // add the mood color
            if (currentMoodColor != null && !currentMoodColor.isEmpty())
                BeatCreator.getSingleton().setMoodColorHex(currentMoodColor);

            Timber.i("fields checked, ", currentSong.getForeignId(), currentSong.getTrackName());


            // A missing token is sent as the string "0", so setPostFacebookToken always receives a
            // non-null value.
            if(facebook_access_token == null)
                facebook_access_token = "0";


            BeatCreator.getSingleton().getBeat().setBeatMusic(currentSong);
            BeatCreator.getSingleton().setPostFacebookToken(facebook_access_token);

            // Location is set only when both id and name came back from the location activity;
            // otherwise the beat keeps whatever location it had.
            if(currentLocationId != null && currentLocationName != null) {
                Timber.i("location is not null");
                BeatCreator.getSingleton().getBeat().setLocationId(currentLocationId);
                BeatCreator.getSingleton().getBeat().setLocationName(currentLocationName);
            }

            // An empty message sets neither the message nor the mention and hashtag lists; a
            // failure while building those lists is logged, and the post still goes ahead.
            if(messageInput.getText() != null && !messageInput.getText().toString().isEmpty()){
                BeatCreator.getSingleton().getBeat().setMessage(messageInput.getText().toString());

                try{
                    // set the tag / mention users
                    BeatCreator.getSingleton().setMentionUsers(messageInput.getCompiledTaggedList());
                    BeatCreator.getSingleton().setTagList(messageInput.getCompiledHashTagList());
                }catch (Exception e){
                    Timber.e(e, "Exception");}
            }

            // Progress callbacks are posted through a main-looper handler so the dialog is updated
            // on the UI thread.
            final Handler progressBarHandler = new Handler(Looper.getMainLooper());
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle(R.string.loading);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMax(100);
            // The dialog cannot be cancelled; only onSuccess or onFailure dismisses it.
            pd.setCancelable(false);
            pd.show();

            BeatCreator.getSingleton().submit(ComposeBeatActivity.this, new BeatCreator.BeatCreatorSubmitListener() {
                @Override
                public void onSuccess() {
                    // Success dismisses the dialog, announces the share on the event bus and sets
                    // RESULT_OK before the next step is chosen.
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    Timber.i("Success posted");

                    AppController.getInstance().getEventBus().post(new ShareBeatEvent());

                    setResult(RESULT_OK);

                    GoogleAnalyzer.createEvent("Auth Share", "Press Share Success");

                    // The Instagram switch is read only now, after the post succeeded; when it is
                    // on, shareOnInstagram finishes the screen itself.
                    if (instagramSwitch.isChecked()) {
                        shareOnInstagram();
                    } else {
                        onFinish();
                    }
                }

                // After a failure the screen stays open, showing the error text and body, so the
                // user can retry.
                @Override
                public void onFailure(int statusCode, String errText, String errBody) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Timber.i("Fail to post", statusCode, errText, errBody);
                    AlertDialogUtils.show(ComposeBeatActivity.this, "Fail to post " + errText + " " + errBody);
                    GoogleAnalyzer.createEvent("Auth Share", "Press Share Fail");
                }

                @Override
                public void onProgress(final int percentage) {
                    // Updates stop once the dialog is gone, so progress that arrives after
                    // dismissal is dropped.
                    if (pd != null && pd.isShowing())
                        progressBarHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pd.setProgress(percentage);
                            }
                        });
                }
            });
        }
    }

    /**
     * The result is set again here because this path is also reached from the Instagram flow.
     */
    private void onFinish() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds a video from the user's photo and the song's preview URL through FFMpegHelper, then
     * passes the file and message to InstagramHelper. The screen finishes when the observable
     * completes and stays open on error.
     */
    private void shareOnInstagram() {
        // The message is read before the async work starts, so each callback uses the text that
        // was posted.
        final String message = BeatCreator.getSingleton().getBeat().getMessage();

        // The image URI's path is made into an absolute file path for FFMpegHelper; the preview
        // URL comes from the song that doShare just stored on the beat.
        Observable<File> instagramObs = FFMpegHelper.getComposedTask(
                this,
                new File(BeatCreator.getSingleton().getImageUri().getPath()).getAbsolutePath(),
                BeatCreator.getSingleton().getBeat().getBeatMusic().getPreviewUrl());
        instagramObs.subscribe(new Subscriber<File>() {
            ProgressDialog dialog;

            @Override
            public void onStart() {

                // The progress dialog is shown when the subscription starts, before any video work
                // begins.
                dialog = AlertDialogUtils.showProgress(ComposeBeatActivity.this, ComposeBeatActivity.this.getString(R.string.compose_beat_share_to_instagram), ComposeBeatActivity.this.getString(R.string.please_wait), false, false);
            }

            @Override
            public void onCompleted() {
                // Errors from closing the dialog are swallowed so that onFinish still runs.
                if (dialog != null) {
                    try {
                        dialog.hide();
                        dialog.dismiss();
                    } catch (Throwable t) {
                    }
                }

                onFinish();
            }

            @Override
            public void onError(Throwable e) {
                // The screen is not finished on error; an empty or missing message is shown as
                // "Unknown failure".
                e.printStackTrace();
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Throwable t) {
                    }
                }
                AlertDialogUtils.show(ComposeBeatActivity.this, e.getMessage() != null && !e.getMessage().isEmpty() ? e.getMessage() : "Unknown failure");
            }

            @Override
            public void onNext(File file) {

                // A null or missing file is skipped without a message; with a file, the Instagram
                // app check decides between sharing and a warning.
                if (file != null && file.exists()) {

                    if (InstagramHelper.verificaInstagram())
                        InstagramHelper.shareVideo(ComposeBeatActivity.this, file, message);
                    else
                        AlertDialogUtils.show(ComposeBeatActivity.this, getString(R.string.compose_beat_no_instagram));
                }
            }
        });

    }

}
