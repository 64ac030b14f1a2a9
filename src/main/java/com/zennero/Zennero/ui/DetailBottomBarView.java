/*
 * A bar under one Beat with a like toggle, an echo button, their counts and an overflow button.
 * setBeat sets the icons and counts from the beat and attaches the click handlers; every handler
 * reads the beat field. Liking flips the icon before the network call, updates the beat and count
 * on success, and puts the icon back on failure. Echo opens EchoActivity with a photo or artwork
 * URI. The overflow button opens an item list chosen by whether the current user owns the beat,
 * and mDialogListener maps the chosen index to delete or report. A successful delete is announced
 * on the BusProvider bus.
 */
package com.zennero.Zennero.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.echo.EchoActivity;
import com.zennero.Zennero.activity.ViewLikesActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.model.BeatModel;
import com.zennero.Zennero.model.listener.BasicNetworkResponseListener;
import com.zennero.Zennero.unit.Beat;

public class DetailBottomBarView extends RelativeLayout {
    private Beat beat;
    private ImageView likeButton, echoButton, detailButton;
    private TextView likeCount, echoCount;

    public DetailBottomBarView(Context context) {
        super(context);
        init();
    }

    public DetailBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the layout into this view; the five ids looked up below have to exist in that
        // layout.
        inflate(getContext(), R.layout.view_detail_bottombar, this);
        likeButton = (ImageView) findViewById(R.id.likeButton);
        echoButton = (ImageView) findViewById(R.id.echoButton);
        detailButton = (ImageView) findViewById(R.id.detailbutton);
        likeCount = (TextView) findViewById(R.id.likeCount);
        echoCount = (TextView) findViewById(R.id.echoCount);

    }


    /**
     * Handlers are attached only when beat is non-null; a null beat stores null and leaves the
     * views as they were.
     */
    public void setBeat(Beat beat) {
        this.beat = beat;
        if (beat != null) {
            //set like for this beat
            if (beat.isLiked()) {
                setLiked(true);
            } else {
                setLiked(false);
            }
            //set echo for this beat
            if (beat.isEchoed()) {
                setEchoed(true);
            } else {
                setEchoed(false);
            }
            //set numberlike
            if (beat.getNumberOfLike() > 0) {
                likeCount.setText(String.valueOf(beat.getNumberOfLike()));
            } else {
                likeCount.setText("");
            }
            //set numberecho
            if (beat.getNumberOfEchoed() > 0) {
                echoCount.setText(String.valueOf(beat.getNumberOfEchoed()));
            } else {
                echoCount.setText("");
            }

            likeCount.setOnClickListener(onLikeCountClick);
            likeButton.setOnClickListener(onLikeClick);
            echoButton.setOnClickListener(onEchoClick);
            detailButton.setOnClickListener(onDetailClick);
        }

    }

    private View.OnClickListener onLikeCountClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the likes list only while the count text is non-empty, passing the beat id as
            // beat_id.
            if (!likeCount.getText().toString().equals("")) {
                Intent intent = new Intent(getContext(), ViewLikesActivity.class);
                intent.putExtra("beat_id", beat.getBeatId());
                getContext().startActivity(intent);
            }
        }
    };

    private View.OnClickListener onLikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The icon changes at once while the beat's flag and count change only after the
            // server answers.
            if (beat.isLiked()) {
                setLiked(false);
                BeatModel.unlikeBeat(beat.getBeatId(), new BasicNetworkResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        beat.setLiked(false);
                        // Example: with 3 likes, a successful unlike stores 2 and shows "2"; a
                        // failure restores the filled icon and leaves the count at 3.
                        beat.setNumberOfLike(beat.getNumberOfLike() - 1);
                        likeCount.setText(String.valueOf(beat.getNumberOfLike()));
                    }

                    @Override
                    public void onFailure(int statusCode, String errorName, String errorMessage) {
                        setLiked(true);
                    }
                });

            } else {
                setLiked(true);
                BeatModel.likeBeat(beat.getBeatId(), new BasicNetworkResponseListener() {

                    @Override
                    public void onSuccess(Object response) {
                        beat.setLiked(true);
                        beat.setNumberOfLike(beat.getNumberOfLike() + 1);
                        likeCount.setText(String.valueOf(beat.getNumberOfLike()));
                    }

                    @Override
                    public void onFailure(int statusCode, String errorName, String errorMessage) {
                        setLiked(false);
                    }
                });
            }
        }
    };


    private View.OnClickListener onEchoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), EchoActivity.class);

            // A non-null, non-empty user photo URL becomes the intent data with hasPhoto true;
            // otherwise the music's 600 artwork URL is used with hasPhoto false. beatId is always
            // added.
            if (beat.getUserGeneratedPhotoUrl() != null && !beat.getUserGeneratedPhotoUrl().equals("")) {
                intent.setData(Uri.parse(beat.getUserGeneratedPhotoUrl()));
                intent.putExtra("hasPhoto", true);
                intent.putExtra("user_generated_photo_url", beat.getUserGeneratedPhotoUrl());
            } else {
                intent.setData(Uri.parse(beat.getBeatMusic().getArtworkUrl600()));
                intent.putExtra("hasPhoto", false);
            }
            intent.putExtra("beatId", beat.getBeatId());
            getContext().startActivity(intent);
        }
    };

    private View.OnClickListener onDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The owner check picks the item array, and mDialogListener repeats the same check so
            // its index mapping matches the list that was shown.
            if (beat.getOwner().getUserId() ==
                    BaseApplication.getInstance().getUserManager().getCurrentUser().getUserId()) {
                builder.setItems(R.array.overflow_beat_self, mDialogListener);
            } else {
                builder.setItems(R.array.overflow_beat_other, mDialogListener);
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    /**
     * For the owner, index 0 is delete and 1 is report; for anyone else, index 0 is report; any
     * other index does nothing.
     */
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                if (beat.getOwner().getUserId() ==
                        BaseApplication.getInstance().getUserManager().getCurrentUser().getUserId()) {
                    switch (i) {
                        case 0: {
                            // Deletion runs only after the user confirms in this second dialog;
                            // the negative button just closes it.
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Confirm?")
                                    .setMessage("You are going to delete this beat")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteBeat();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            break;
                        }
                        case 1:
                            reportBeat();
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            reportBeat();
                            break;
                    }
                    dialogInterface.dismiss();
                }
            } catch (Exception e) {
                // Any exception thrown by the ownership check or the chosen action is passed to
                // Slog.exception instead of leaving the click handler.
                Slog.exception(e);
            }
        }
    };

    /**
     * Only swaps the icon; the beat's liked flag is changed separately in the network callbacks.
     */
    private void setLiked(boolean isLiked) {
        if (isLiked) {
            likeButton.setImageResource(R.drawable.beat_card_like_filled);
        } else {
            likeButton.setImageResource(R.drawable.beat_card_like_hollow);
        }
    }

    private void setEchoed(boolean isEchoed) {
        if (isEchoed) {
            echoButton.setImageResource(R.drawable.beat_card_echo_filled);
        } else {
            echoButton.setImageResource(R.drawable.beat_card_echo_hollow);
        }
    }

    private void reportBeat() {
        // Both callbacks are empty, so the user gets no feedback on the report's result.
        BeatModel.reportBeat(beat.getBeatId(), new BasicNetworkResponseListener() {

            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(int statusCode, String errorName, String errorMessage) {
            }
        });
    }

    private void deleteBeat() {
        BeatModel.deleteBeat(beat.getBeatId(), new BasicNetworkResponseListener() {

            @Override
            public void onSuccess(Object response) {
                // This view does not hide the beat itself; the event carries the beat id to
                // whatever is subscribed on the bus.
                BusProvider.getInstance().post(new BusProvider.OnDeleteBeatEvent(beat.getBeatId()));
            }

            @Override
            public void onFailure(int statusCode, String errorName, String errorMessage) {
            }
        });
    }

}
