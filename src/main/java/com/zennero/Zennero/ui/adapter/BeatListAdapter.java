/*
 * Fills a RecyclerView with beat cards, with an optional header at position 0 and a loading footer
 * after the last beat. Each card gets a cover image, message, owner name, a mood label and a play
 * button that drives the app-wide MusicPlayer. The constructor registers the adapter as a listener
 * on that player, and each status change is passed on to the focus listener. onDestroy must be
 * called to undo that registration. The items list is read live, so appending beats and notifying
 * the adapter is enough to grow the list.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.openmxplayer.MusicPlayer;
import com.zennero.Zennero.ui.MoodLabelView;
import com.zennero.Zennero.ui.listener.AdapterItemOnClickListener;
import com.zennero.Zennero.unit.Beat;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BeatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MusicPlayer.MusicPlayerStatusChangeListener {
/**
 * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
 */
private static final int TYPE_FOOTER   = 1;
private static final int TYPE_HEADER   = 2;
private static final int TYPE_ITEM     = 0;
private              boolean hasHeader = false; // set by setHeaderView

/**
 * Held weakly so the adapter does not keep the Context alive; it is only used for Picasso, and
 * image loading is skipped once it has been cleared.
 */
private WeakReference<Context> context;
/**
 * The caller's own list, not a copy; counts and positions always reflect its current size.
 */
private final         ArrayList<Beat>                     items;
private AdapterItemOnClickListener                        adapterItemOnClickListener;
private FocusItemMusicStatusChangeListener                focusItemMusicStatusChangeListener;
private View                                              headerView;

public BeatListAdapter(Context context, ArrayList<Beat> items) {
  this.context = new WeakReference<Context>(context);
  this.items = items;
  // Registration with the shared player lasts until onDestroy removes it.
  BaseApplication.getInstance().getMusicPlayer().addListener(this);
}

@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
  Slog.wtf(getClass(), "onCreateViewHolder");
  RecyclerView.ViewHolder viewHolder = null;
  // Beat cards are forced square, using BaseActivity.WIDTH for both sides.
  if (viewType == TYPE_ITEM) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_beat, viewGroup, false);
    // set the view's size, margins, paddings and layout parameters
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(BaseActivity.WIDTH, BaseActivity.WIDTH);
    v.setLayoutParams(params);

    viewHolder = new BeatViewHolder(v);
  } else if (viewType == TYPE_FOOTER) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_beat_loading, viewGroup, false);
    // The footer spans the same width but takes only the height its loading layout needs.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(BaseActivity.WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
    v.setLayoutParams(params);

    viewHolder = new LoadMoreViewHolder(v);
  } else if (viewType == TYPE_HEADER) {
    // The header holder wraps the one View given to setHeaderView rather than inflating a new one.
    View v = headerView;
    viewHolder = new ViewHeader(v);
  }
  // Stays null for any view type other than the three known codes.
  return viewHolder;
}

@Override
public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
  if (viewHolder instanceof BeatViewHolder) {
    final BeatViewHolder beatHolder = (BeatViewHolder) viewHolder;
    int currentPosition = position;
    // With a header, adapter positions are one ahead of list indexes: position 3 binds
    // items.get(2).
    if (hasHeader) {
      currentPosition = position - 1; // set current position to minus 1 index because of header
    }

    Beat beat = null;
    // A failed lookup leaves beat null, and the card is then left with whatever it last showed.
    try {
      beat = items.get(currentPosition);
    } catch (Exception e) {
    }
    if (beat != null) {
      if (context.get() != null) {
        // The tag lets image requests be paused or resumed together by that tag.
        Picasso.with(context.get())
            .load(beat.getUserGeneratedPhotoUrl())
            .fit()
            .tag("pauseOnScroll")
            .into(beatHolder.cover_pic);
      }

      beatHolder.message.setText(beat.getMessage());
      beatHolder.username.setText(beat.getOwner().getUsername());
      // The label is shown only when the mood is non-null and non-empty; otherwise it takes no
      // space.
      if (beat.getMood() != null && !beat.getMood().equals("")) {
        beatHolder.moodLabel.setVisibility(View.VISIBLE);
        beatHolder.moodLabel.setLabel(beat.getMood(), beat.getMoodColor());
      } else {
        beatHolder.moodLabel.setVisibility(View.GONE);
      }

      // Holders are reused, so the play icon and spinner are reset here before the click handler
      // can change them again.
      beatHolder.playButton.setImageResource(android.R.color.transparent);
      beatHolder.progressView.setVisibility(View.GONE);
      final Beat finalBeat = beat;
      beatHolder.playButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With a song loaded: if the player is neither preparing nor playing, this beat is
          // started and the spinner shown; otherwise the player is paused, whichever beat it
          // holds, and the play icon returns. With nothing loaded, this beat is started.
          if (BaseApplication.getInstance().getMusicPlayer().getNowPlayingSong() != null) {
            if (BaseApplication.getInstance().getMusicPlayer().getPlayingStatus() != MusicPlayer.PlayingStatus.PLAYING_STATUS_PREPARING &&
                BaseApplication.getInstance().getMusicPlayer().getPlayingStatus() != MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING) {
              BaseApplication.getInstance().getMusicPlayer().play(BaseApplication.getInstance(), finalBeat.getBeatMusic(), finalBeat.isScNeed());
              ((ImageView) v).setImageResource(android.R.color.transparent);

              beatHolder.progressView.setVisibility(View.VISIBLE);
            } else {
              BaseApplication.getInstance().getMusicPlayer().pause();

              ((ImageView) v).setImageResource(R.drawable.play_button);
            }
          } else {
            BaseApplication.getInstance().getMusicPlayer().play(BaseApplication.getInstance(), finalBeat.getBeatMusic(), finalBeat.isScNeed());
            ((ImageView) v).setImageResource(android.R.color.transparent);

            beatHolder.progressView.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  } else if (viewHolder instanceof LoadMoreViewHolder) {
    LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) viewHolder;
  }
}

/**
 * Example with 5 beats: with a header, 0 is the header, 1 to 5 are beats and 6 is the footer;
 * without one, 0 to 4 are beats and 5 is the footer.
 */
@Override
public int getItemViewType(int position) {
  // If Header exists
  if (hasHeader) {
    // Position 0 we set as header.
    if (position == 0) return TYPE_HEADER;
    // Last position we set to footer.
    if (position == getBeatItemCount() + 1) return TYPE_FOOTER;
  }
  // Without header, the last position is the footer.
  else if (position == getBeatItemCount()) return TYPE_FOOTER;
  return TYPE_ITEM;
}

@Override
public int getItemCount() {
  // An empty list gives 0 rows, so neither header nor footer appears; 5 beats give 7 rows with a
  // header and 6 without.
  return getBeatItemCount() == 0 ? getBeatItemCount() : hasHeader ? getBeatItemCount() + 2 : getBeatItemCount() + 1;
}

/**
 * Number of beats only, without header or footer rows.
 */
public int getBeatItemCount() {
  return items.size();
}

@Override
public void onNewStatus(MusicPlayer.PlayingStatus newPlayingStatus) {
  Slog.i(getClass(), "newPlayingStatus: ", newPlayingStatus);
  // The focus listener must be set before the player reports a status, since it is called here
  // directly.
  focusItemMusicStatusChangeListener.onItemMusicStatusChange(newPlayingStatus);
}

/**
 * Puts a reused card back to its default look: shadow at 0.7 alpha, cover visible and no play
 * icon.
 */
@Override public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
  super.onViewRecycled(viewHolder);
  if (viewHolder instanceof BeatViewHolder) {
    final BeatViewHolder beatHolder = (BeatViewHolder) viewHolder;
    beatHolder.shadow.setAlpha(0.7f);
    if (beatHolder.cover_pic.getVisibility() == View.INVISIBLE || beatHolder.cover_pic.getVisibility() == View.GONE) {
      beatHolder.cover_pic.setVisibility(View.VISIBLE);
    }

    beatHolder.playButton.setImageResource(android.R.color.transparent);
  } else if (viewHolder instanceof LoadMoreViewHolder) {

  }
}

public void onDestroy() {
  // Without this the application-level player keeps a reference to this adapter and keeps calling
  // it.
  BaseApplication.getInstance().getMusicPlayer().removeListener(this);
}

/**
 * There is no way to remove the header afterwards; once set, every position shifts by one.
 */
public void setHeaderView(View header) {
  this.hasHeader = true;
  this.headerView = header;
}

public AdapterItemOnClickListener getAdapterItemOnClickListener() {
  return adapterItemOnClickListener;
}

public void setAdapterItemOnClickListener(AdapterItemOnClickListener adapterItemOnClickListener) {
  this.adapterItemOnClickListener = adapterItemOnClickListener;
}

public void setFocusItemMusicStatusChangeListener(FocusItemMusicStatusChangeListener focusItemMusicStatusChangeListener) {
  this.focusItemMusicStatusChangeListener = focusItemMusicStatusChangeListener;
}

class ViewHeader extends RecyclerView.ViewHolder {
  public ViewHeader(View itemView) {
    super(itemView);
  }
}

/**
 * Both the mood label and the whole card report clicks to the item listener with the adapter
 * position, which counts the header row if one is set.
 */
class BeatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public ImageView      cover_pic;
  public RelativeLayout control;
  public ImageView      playButton;
  public View           shadow;
  public TextView       message;
  public TextView       username;
  public MoodLabelView  moodLabel;
  public ProgressBar    progressView;

  public BeatViewHolder(View itemView) {
    super(itemView);
    cover_pic = (ImageView) itemView.findViewById(R.id.cover_pic);
    control = (RelativeLayout) itemView.findViewById(R.id.beat_control);
    shadow = itemView.findViewById(R.id.shadow);
    message = (TextView) itemView.findViewById(R.id.message);
    username = (TextView) itemView.findViewById(R.id.username);
    moodLabel = (MoodLabelView) itemView.findViewById(R.id.moodlabel);
    playButton = (ImageView) itemView.findViewById(R.id.playButton);
    progressView = (ProgressBar) itemView.findViewById(R.id.progress);

    moodLabel.setOnClickListener(this);
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (adapterItemOnClickListener != null) {
      adapterItemOnClickListener.onClick(v, BeatViewHolder.this.getPosition());
    }
  }
}

/**
 * Holder for the footer row; nothing is bound to it.
 */
class LoadMoreViewHolder extends RecyclerView.ViewHolder {
  public ProgressBar progressBar;

  public LoadMoreViewHolder(View itemView) {
    super(itemView);
    progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
  }
}

/**
 * Receives every status the shared music player reports.
 */
public interface FocusItemMusicStatusChangeListener {
  public void onItemMusicStatusChange(MusicPlayer.PlayingStatus newPlayingStatus);
}
}
