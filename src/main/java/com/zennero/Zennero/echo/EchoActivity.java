/*
 * Lets the current user post an echo, made of a mood name, a mood color and a message, on the beat
 * whose id arrives in the "beatId" extra. On first creation it opens SelectMoodActivity for a
 * result, and the chosen mood fills the label and the colored circle; cancelling the picker closes
 * this screen. Tapping the circle switches to a color mode in which dragging a ColorBar changes
 * the mood color, and releasing the bar animates the layout back. The done menu item starts the
 * EchoService request, and the mood name and color survive recreation through the instance state
 * bundle.
 */
package com.zennero.Zennero.echo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.SelectMoodActivity;
import com.zennero.Zennero.activity.StackActivity;
import com.zennero.Zennero.common.views.CircleView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.events.EchoBeatEvent;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.EchoService;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.ui.ColorBar;
import com.zennero.Zennero.ui.MoodLabelView;
import com.zennero.Zennero.ui.ProfilePicView;
import com.zennero.Zennero.unit.Echo;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.MoodManager;

public class EchoActivity extends StackActivity {

    private RelativeLayout layout;
    private CircleView circle;
    private ColorBar colorBar;
    private ProfilePicView profilepic;
    private TextView username;
    private MoodLabelView moodLabel;
    private EditText message;
    /**
     * Hold the mood chosen in the picker or changed on the ColorBar. The color is kept as hex
     * without a leading "#", because colorHexToInt adds one.
     */
    private String mood_name,mood_color_hex;
    /**
     * Set from the "beatId" extra; doEcho sends nothing while it is -1.
     */
    private int beat_id;
    /**
     * Side of the circle in pixels, converted from 35dp once when the activity is constructed and
     * shared by both circle layouts.
     */
    private int circleSize = CommonUtils.DpToPx(35);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo);
        // All of the view setup below runs only when the "beatId" extra is present.
        if (getIntent() != null && getIntent().getExtras() != null && (getIntent().getExtras().containsKey("beatId"))) {
            beat_id = getIntent().getIntExtra("beatId", -1);

            // Runs only on the first creation, so recreating the activity, for example on
            // rotation, does not open a second picker.
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(this, SelectMoodActivity.class), 2002);
            }

            profilepic = (ProfilePicView) findViewById(R.id.profile_pic);
            profilepic.setProfilePic(BaseApplication.getInstance().getUserManager().getCurrentUser().getProfilePicUrl(), 0);
            username = (TextView) findViewById(R.id.username);
            username.setText(BaseApplication.getInstance().getUserManager().getCurrentUser().getUsername());
            moodLabel = (MoodLabelView) findViewById(R.id.moodlabel);

            message = (EditText) findViewById(R.id.message_edittext);

            colorBar = (ColorBar) findViewById(R.id.color_bar);

            layout = (RelativeLayout) findViewById(R.id.container);

            circle = (CircleView) findViewById(R.id.circle);
            colorBar.setVisibility(View.INVISIBLE);

            // A null saved name means no mood had been chosen yet, so nothing is restored.
            if (savedInstanceState != null && savedInstanceState.getString("mood_name") != null) {
                mood_name = savedInstanceState.getString("mood_name");
                mood_color_hex = savedInstanceState.getString("mood_color_hex");
                setFeelingLabel(mood_name, mood_color_hex);
                circle.setColor(colorHexToInt(mood_color_hex));
            }

            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editColorMode();
                }
            });

        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mood_name", mood_name);
        outState.putString("mood_color_hex", mood_color_hex);
    }

    /**
     * Enters color mode: hides the profile picture, the name and the label, moves the circle to
     * the top-left corner and shows the ColorBar. beginDelayedTransition animates these layout
     * changes with a decelerating ChangeBounds.
     */
    private void editColorMode() {


        TransitionManager.beginDelayedTransition(layout,
                new ChangeBounds().setInterpolator(
                        new DecelerateInterpolator()
                ));

        profilepic.setVisibility(View.INVISIBLE);

        username.setVisibility(View.INVISIBLE);

        moodLabel.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.setMargins(CommonUtils.DpToPx(16), CommonUtils.DpToPx(16), 0, 0);
        circle.setLayoutParams(layoutParams);

        // Each color change updates the circle, the stored hex and the label color, so a later
        // state save or doEcho uses the dragged color. Releasing the bar returns to normalMode.
        colorBar.setOnColorChangeListener(new ColorBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                circle.setColor(color);
                String moodColor = colorIntToHex(color);
                mood_color_hex = moodColor;
                setFeelingLabel(mood_name, moodColor);
                onResult(colorIntToHex(color));
            }

            @Override
            public void onRelease() {
                normalMode();
            }
        });
        colorBar.setVisibility(View.VISIBLE);

    }

    /**
     * Reverses editColorMode: the circle goes back to the top-right corner with 16dp margins, the
     * hidden views reappear and the ColorBar is hidden again.
     */
    private void normalMode() {

        TransitionManager.beginDelayedTransition(layout,
                new ChangeBounds().setInterpolator(
                        new DecelerateInterpolator()
                ));

        profilepic.setVisibility(View.VISIBLE);

        username.setVisibility(View.VISIBLE);

        moodLabel.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, CommonUtils.DpToPx(16), CommonUtils.DpToPx(16), 0);
        circle.setLayoutParams(layoutParams);

        colorBar.setVisibility(View.INVISIBLE);

    }

    public void onResult(String hex) {

    }

    private void setFeelingLabel(String feeling, String feelingColor) {
        moodLabel.setLabel(feeling, feelingColor);
    }

    private String colorIntToHex(int color) {
        // Masks off the alpha byte and formats the RGB bits as six uppercase hex digits, padded
        // with zeros; for example, 0xFF00A1FF gives "00A1FF".
        return String.format("%06X", 0xFFFFFF & color);
    }

    private int colorHexToInt(String hex) {
        // Adds the "#" that Color.parseColor needs. A six-digit string gives an opaque color, and
        // a malformed string makes parseColor throw IllegalArgumentException.
        return Color.parseColor("#" + hex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.echo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        if (item.getItemId() == R.id.action_done) {
            doEcho();
            // The activity finishes right after the request starts, so success is reported only
            // through the EchoBeatEvent on the event bus.
            finish();
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than OK and CANCELED are ignored.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 2002:
                    // The picker returns the mood name in "first" and the mood id in "second"; the
                    // color is looked up from MoodManager by that id.
                    if (data == null) return;

                    String mood_name = data.getStringExtra("first");
                    String mood_id = data.getStringExtra("second");
                    String moodColor = MoodManager.getMoodColorStringFromMood(mood_id);

                    this.mood_name = mood_name;
                    mood_color_hex = moodColor;
                    setFeelingLabel(mood_name, moodColor);
                    circle.setColor(colorHexToInt(moodColor));

                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {

            // Backing out of the mood picker closes the echo screen as well, since an echo needs a
            // mood.
            finish();

        }
    }

    private void doEcho() {
        // Nothing is sent without a beat id and a non-empty mood name; the message may be empty.
        if (beat_id != -1 && null!=mood_name&& !mood_name.isEmpty()) {
            // The echo as posted, for the beat detail's list.
            final Echo echo = new Echo();
            echo.setBeatId(beat_id);
            echo.setMoodName(mood_name);
            echo.setMoodColor(mood_color_hex);
            echo.setMessage(message.getText().toString());
            echo.setUser(SBUser.currentUser().toUser());
            // Through the program's service, which signs in again and resends when the session
            // has expired.
            EchoService.with().createEcho(beat_id, mood_name, mood_color_hex, echo.getMessage(), null, null, new ApiServiceDelegate<StandardEndPoint>() {
                @Override
                public void success(StandardEndPoint object) {
                    // Subscribers receive both the beat id and the echo as it was built here.
                    AppController.getInstance().getEventBus().post(new EchoBeatEvent(beat_id, echo));
                }

                @Override
                public void error(ZenneroError error) {
                    // Errors go to AppController's shared handler, since this activity has usually
                    // finished by the time the callback arrives.
                    AppController.getInstance().handleError(error);
                }
            });
        }
    }

}
