/*
 * Shows one beat and its echoes: a header row for the beat, one row per echo, a loading footer,
 * and a bottom bar. The beat comes from setBeat or, failing that, from the JSON argument that
 * newInstance stores. onCreateView builds an EchoModel, the RecyclerView adapter and the bottom
 * bar, then asks the model for the first page of echoes. Results arrive in onRequestReceived or
 * onRequestFail, which end any paging in progress and redraw the list. Scrolling to the end calls
 * onLoadMore for the next page, and a bus event for a new echo on this beat bumps the bottom bar
 * and reloads the echoes.
 */
package com.zennero.Zennero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.ViewUserProfileActivity;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.EchoModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.BeatListView;
import com.zennero.Zennero.ui.DetailBottomBarView;
import com.zennero.Zennero.ui.MoodLabelView;
import com.zennero.Zennero.ui.ProfilePicView;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.Echo;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BeatFragment extends Fragment implements ModelDataChangeListener {

    /**
     * The JSON goes under "beatJson", the key that onCreateView parses when no beat was set
     * directly.
     */
    public static BeatFragment newInstance(String json) {
        Bundle bundle = new Bundle();
        bundle.putString("beatJson",json);
        BeatFragment f = new BeatFragment();
        f.setArguments(bundle);
        return f;
    }


    // ============== DATA =============
    private Beat beat;

    /**
     * A beat set here before the view is created takes precedence over the JSON argument, because
     * onCreateView only parses when beat is null.
     */
    public void setBeat(Beat aBeat)
    {
        beat = aBeat;
    }

    /**
     * Created again on every onCreateView and detached in onDestroyView; its request callbacks
     * come back to this fragment.
     */
    private EchoModel echoModel;

    // ============== UI ==============

    private ImageView cover_pic;
    private View detail;

    private DetailBottomBarView bottomBar;

	private BeatListView listView;

	private BeatDetailAdapter mAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime so that updateBottomBar receives
        // OnPostEchoEvent; onDestroy unregisters it to match.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

	@Override
    public void onDestroyView()
    {
		// Clearing the listener and cancelling requests keeps late server responses from reaching
		// a view hierarchy that no longer exists.
		if (echoModel != null)
		{
			echoModel.setModelDataChangeListener(null);
			echoModel.cancelAllRequest();
		}
		super.onDestroyView();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {

        // ====== Data ======
		View rootView = inflater.inflate(R.layout.fragment_beatcard, container, false);

        if (getArguments() != null && beat==null)
        {
            JsonParser parser = new JsonParser();
            this.beat = Beat.newBeat(parser.parse(getArguments().getString("beatJson")));
        }

        // ====== UI ======


        echoModel = new EchoModel(this);
		listView = (BeatListView)rootView.findViewById(R.id.listView);
		mLayoutManager = new LinearLayoutManager(getActivity());
		listView.setLayoutManager(mLayoutManager);
		// The adapter keeps this beat reference, so changes made to the object show on the next
		// bind, but a later setBeat does not reach it.
		mAdapter = new BeatDetailAdapter(getActivity().getApplicationContext(),echoModel.getList(),beat);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(onScrollListener);

        bottomBar = (DetailBottomBarView)rootView.findViewById(R.id.detailBottomBarView);

		bottomBar.setBeat(beat);
		// Draws the header and footer rows before any echo has arrived.
		notifyDataSetChanged();
        // Without a beat no request is made, and onLoadMore also refuses to fetch more pages.
        if (beat != null)
        {
            echoModel.downloadEchoDetail(beat.getBeatId());
        }
        return rootView;
    }

	@Override
	public void onRequestReceived(ServerRequestManager.ServerRequest request, Object response)
	{
		// Only a non-null response ends the current page load; the list is redrawn in every case.
		if (response != null) {
			stopLoadingMore();

			// A response that is not a List adds nothing and only triggers the redraw below.
			if (response instanceof List) {
				List<Echo> echoReference = (List<Echo>) response;
				echoModel.insertObjects((List<Echo>) echoReference, true);
			}

		}
		notifyDataSetChanged();
	}

	@Override
	public void onRequestFail(ServerRequestManager.ServerRequest request, int code, String name, String message)
	{
		// A failure also clears isLoadingMore, so a later scroll can ask for the same page again.
		stopLoadingMore();
	}

	/**
	 * Ends a pending page and hides its footer spinner.
	 */
	private void stopLoadingMore()
	{
		if (isLoadingMore) {
			isLoadingMore = false;
			// Position numberOfItem()+1 is the footer slot when that count equals the adapter's
			// echo count; findViewByPosition returns null when the row is off screen, and then the
			// spinner is left as it is.
			View loadingCell = mLayoutManager.findViewByPosition(echoModel.numberOfItem()+1);
			if (loadingCell!= null)
			{
				View progressView = loadingCell.findViewById(R.id.progress);
				if (progressView != null) {
					progressView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

    @Override
    public void onDataWillReset()
    {

    }

    @Override
    public void onDataDidReset()
    {

    }

	protected void notifyDataSetChanged()
	{
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * True from onLoadMore until stopLoadingMore, so repeated idle scroll events do not request
	 * the same page twice.
	 */
	protected boolean isLoadingMore = false;
	private LinearLayoutManager mLayoutManager;

	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE)
			{
				// With numberOfItem() at 10, seeing row 10 (the last echo) or row 11 (the footer)
				// triggers a load.
				if (mLayoutManager.findLastVisibleItemPosition() >= echoModel.numberOfItem())
				{
					onLoadMore();
				}
			}
		}
	};

	protected void onLoadMore()
	{
		if (!isLoadingMore && beat != null) {
			isLoadingMore = true;
			// One past the header plus the echoes, which is the footer's position.
			int lastItemSize = echoModel.numberOfItem() + 1;

			View loadingCell = mLayoutManager.findViewByPosition(lastItemSize);
			if (loadingCell != null) {
				View progressView = loadingCell.findViewById(R.id.progress);
				if (progressView != null) {
					progressView.setVisibility(View.VISIBLE);
				}
			}
			// The current echo count is the paging offset. beat is non-null here.
			echoModel.downloadEchoDetail(beat.getBeatId(), echoModel.numberOfItem());
		}
	}

    @Subscribe
    public void updateBottomBar(BusProvider.OnPostEchoEvent event)
    {
        // The beat id is compared with ==, and events for other beats are ignored.
        if (beat != null && event.beatId == beat.getBeatId())
        {
            beat.setEchoed(true);
            // The local count goes up by one, and then the first page of echoes is fetched again.
            beat.setNumberOfEchoed(beat.getNumberOfEchoed() + 1);
			bottomBar.setBeat(beat);
			echoModel.downloadEchoDetail(beat.getBeatId());
        }
    }

	/**
	 * Rows are laid out as position 0 for the header, 1 to n for the echoes, and n+1 for the
	 * footer; with 3 echoes the count is 5, positions 1 to 3 map to items 0 to 2, and position 4
	 * is the footer.
	 */
	private static class BeatDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		/**
		 * The view type codes only need to differ from one another.
		 */
		private final static int TYPE_HEADER = -1;
		private final static int TYPE_ITEM = 0;
		private final static int TYPE_FOOTER = 1;
		private final ArrayList<Echo> items;
		/**
		 * Holds the application context weakly; if it has been cleared, the header skips its image
		 * loads.
		 */
		private final WeakReference<Context> contextWeakReference;
		private final Beat beat;

		public BeatDetailAdapter(Context context,ArrayList<Echo> items,Beat beat){
			this.items = items;
			contextWeakReference = new WeakReference<>(context);
			this.beat = beat;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RecyclerView.ViewHolder holder = null;
			if (viewType == TYPE_HEADER) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_beat_detail_header, parent, false);
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(param);
				holder = new ViewHeader(v);
			} else if(viewType == TYPE_ITEM) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_beat_detail, parent, false);
				holder = new ViewHolder(v);
			} else if (viewType == TYPE_FOOTER) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_beat_loading, parent, false);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(params);
				holder = new ViewFooter(v);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			Context context = contextWeakReference.get();
			if (holder instanceof ViewHeader){
				((ViewHeader) holder).setBeatInfo(beat,context);
			}else if (holder instanceof ViewHolder){
				// Subtracts one to skip the header row.
				Echo echo = items.get(position-1);
				((ViewHolder) holder).setModel(echo,context);
			}else if (holder instanceof ViewFooter){
				ViewFooter footer = (ViewFooter)holder;

			}
		}

		@Override
		public int getItemCount()
		{
			// One header plus one footer, so an empty list still shows 2 rows.
			return items.size() + 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			return (position==0?TYPE_HEADER:(position==items.size()+1?TYPE_FOOTER:TYPE_ITEM));
		}

		static class ViewFooter extends RecyclerView.ViewHolder{
			public ProgressBar progressBar;
			public ViewFooter(View itemView)
			{
				super(itemView);
				// This is the same R.id.progress view that the fragment shows and hides through
				// findViewByPosition.
				progressBar = (ProgressBar)itemView.findViewById(R.id.progress);
			}
		}

		static class ViewHeader extends RecyclerView.ViewHolder{
			TextView username,postTime,message,trackName;
			ProfilePicView profilePicView;
			ImageView im;
			MoodLabelView moodLabel;

			public ViewHeader(View itemView)
			{
				super(itemView);
				im = (ImageView)itemView.findViewById(R.id.cover_pic_inside);
				message = (TextView)itemView.findViewById(R.id.message);
				trackName = (TextView)itemView.findViewById(R.id.track_name);
				profilePicView = (ProfilePicView)itemView.findViewById(R.id.profile_pic);
				username = (TextView)itemView.findViewById(R.id.username);
				moodLabel = (MoodLabelView)itemView.findViewById(R.id.moodlabel);
				postTime = (TextView)itemView.findViewById(R.id.post_time);
			}
			public void setBeatInfo(Beat beat,Context context){
				if (beat != null)
				{
					if (im != null)
					{
						// Loads the user photo with a placeholder if one exists, otherwise only
						// the placeholder drawable; with no context, im is left untouched.
						if (context!=null && beat.getUserGeneratedPhotoUrl() != null)
						{
							Picasso.with(context)
									.load(beat.getUserGeneratedPhotoUrl())
									.placeholder(R.drawable.ic_loadingbeat800).
									noFade()
									.into(im);
						}
						else if (context!=null)
						{
							Picasso.with(context)
									.load(R.drawable.ic_loadingbeat800)
									.noFade()
									.into(im);
						}
					}
					trackName.setText(beat.getBeatMusic().getTrackName());
					message.setText(beat.getMessage());
					// Prefers the 200-size picture URL and falls back to the plain one when it is
					// null.
					if (beat.getOwner().getProfilePicUrl200() != null)
					{
						profilePicView.setProfilePic(beat.getOwner().getProfilePicUrl200(), beat.getOwner().isVerified());
					}
					else
					{
						profilePicView.setProfilePic(beat.getOwner().getProfilePicUrl(), beat.getOwner().isVerified());
					}
					profilePicView.setOnClickListener(new OnIconClickListener(beat.getOwner().getUserId())
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(context, ViewUserProfileActivity.class);
							// NEW_TASK is required because the context is the application context,
							// not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("user_id", user_id);
							context.startActivity(intent);
						}
					});
					String usernameAndLocation;
					if (beat.getLocationName() != null)
					{
						// Builds "username, at_location text, place" separated by spaces.
						usernameAndLocation = String.format("%s %s %s", beat.getOwner().getUsername(), context.getResources().getString(R.string.at_location), beat.getLocationName());
					}
					else
					{
						usernameAndLocation = beat.getOwner().getUsername();
					}
					username.setText(usernameAndLocation);
					// A null or empty mood hides the label so the row collapses.
					if (beat.getMood() != null && !beat.getMood().isEmpty())
					{
						moodLabel.setVisibility(MoodLabelView.VISIBLE);
						moodLabel.setLabel(beat.getMood(), beat.getMoodColor());
					}
					else
					{
						moodLabel.setVisibility(MoodLabelView.GONE);
					}

					postTime.setText(CommonUtils.datetimeToString(beat.getPostTime()));
				}


				}

			/**
			 * Only carries the user id; its own onClick is empty, so the anonymous subclasses
			 * supply the click behaviour.
			 */
			private class OnIconClickListener implements View.OnClickListener
			{
				public int user_id;

				private OnIconClickListener(int user_id)
				{
					this.user_id = user_id;
				}

				@Override
				public void onClick(View v)
				{

				}
			}
		}

		static class ViewHolder extends RecyclerView.ViewHolder{
			ProfilePicView profilePicView;
			TextView username,echomessage;
			MoodLabelView moodLabel;

			public ViewHolder(View itemView)
			{
				super(itemView);
				profilePicView = (ProfilePicView)itemView.findViewById(R.id.profile_pic);
				username = (TextView)itemView.findViewById(R.id.username);
				moodLabel = (MoodLabelView)itemView.findViewById(R.id.moodlabel);
				echomessage = (TextView)itemView.findViewById(R.id.echomessage);
			}

			public void setModel(Echo echo,Context context){
				if (echo != null)
				{
					// Uses the same 200-size-first fallback as the header.
					if (echo.getUser().getProfilePicUrl200() != null)
					{
						profilePicView.setProfilePic(echo.getUser().getProfilePicUrl200(), echo.getUser().isVerified());
					}
					else
					{
						profilePicView.setProfilePic(echo.getUser().getProfilePicUrl(), echo.getUser().isVerified());
					}


					// Opens that echo author's profile with NEW_TASK, for the same
					// application-context reason as in the header.
					profilePicView.setOnClickListener(new OnIconClickListener(echo.getUser().getUserId())
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(context, ViewUserProfileActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("user_id", user_id);
							context.startActivity(intent);
						}
					});
					username.setText(echo.getUser().getUsername());

					if (echo.getMoodName() != null && !echo.getMoodName().isEmpty())
					{
						moodLabel.setVisibility(MoodLabelView.VISIBLE);
						moodLabel.setLabel(echo.getMoodName(), echo.getMoodColor());
					}
					else
					{
						moodLabel.setVisibility(MoodLabelView.GONE);
					}
					// An empty or null message hides the text view instead of showing a blank
					// line.
					if (echo.getMessage() != null && !echo.getMessage().isEmpty())
					{
						echomessage.setVisibility(View.VISIBLE);
						echomessage.setText(echo.getMessage());
					}
					else { echomessage.setVisibility(View.GONE); }
				}

			}

			/**
			 * A separate copy of the id-holding listener for echo rows; subclasses override
			 * onClick.
			 */
			private class OnIconClickListener implements View.OnClickListener
			{
				public int user_id;

				private OnIconClickListener(int user_id)
				{
					this.user_id = user_id;
				}


				@Override
				public void onClick(View v)
				{

				}
			}
		}

	}
}
