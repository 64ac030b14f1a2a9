/*
 * Lists the user's Facebook friends. Each time the view is created it launches FacebookActivity
 * for a result; on success the active session's token feeds a friend download through UserModel,
 * whose listener inserts the results and creates or refreshes the adapter. Without a token a
 * permission panel replaces the list, and its button clicks the Facebook login button. Typing in
 * the search view re-sorts the list so names containing the query come first.
 */
package com.zennero.Zennero.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.FacebookActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.UserModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.FacebookFriendAdapter;
import com.zennero.Zennero.unit.User;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FacebookContactFragment extends Fragment {
	
	private View rootView;
	private LoginButton loginButton;
	protected LinearLayout mFacebookPermissionView;
	protected ImageButton mFacebookPermissionButton;
	private LoginButton fblogin;
	
	private UserModel userModel;
	protected Context mContext;
    protected ListView mList;
    /**
     * Static, so it is shared across instances; it is cleared when a view is created and destroyed
     * so each new view builds its adapter from its first data.
     */
    private static FacebookFriendAdapter mAdapter;
	/**
	 * Request code that onActivityResult matches to the FacebookActivity result.
	 */
	private final int FB_CONTACT_REQUEST = 1001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_facebook_contact,
				container, false);
		
		
		this.userModel = new UserModel(modelDataChangeListener);
		mContext = getActivity();
		mAdapter = null;
        mList = (ListView) rootView.findViewById(R.id.list);
        mFacebookPermissionView = (LinearLayout) rootView.findViewById(R.id.facebook_permission_linearlayout);
        mFacebookPermissionButton = (ImageButton) rootView.findViewById(R.id.facebook_contact_permission_button);
		mFacebookPermissionButton.setOnClickListener(facebookPermissionOnClickListener);
        
		fblogin = (LoginButton) rootView.findViewById(R.id.fbButton);
		// Sends the login flow's results to this fragment rather than to its activity.
		fblogin.setFragment(this);
		fblogin.setPublishPermissions("publish_actions", "email");
		
		setUpSearchView();
		
		// Runs on every view creation, so returning to this fragment asks FacebookActivity again.
		startActivityForResult(new Intent(getActivity(),FacebookActivity.class),FB_CONTACT_REQUEST);
		
		
		return rootView;
	
	}
	
	private void setUpSearchView(){
		final SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView)rootView.findViewById(R.id.search_bar);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextChange(String newQuery) {
				
				// Sorts the model's list in place, then notifies the adapter and scrolls to the
				// top so the best matches are visible. Returning false leaves the SearchView's
				// default handling in place.
				if(userModel.getList()!=null){	
					Collections.sort(userModel.getList(), new MyComparator(newQuery.toLowerCase()));
				
					if (mAdapter != null){
						mAdapter.notifyDataSetChanged();
						mList.setSelection(0);
					}
				}
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			
		});
		// Sets TextView's private cursor field through reflection; any failure is only logged, and
		// the search view then keeps its default cursor.
		final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
		searchTextView.setTextColor(Color.WHITE);
		try {
		    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
		    mCursorDrawableRes.setAccessible(true);
		    mCursorDrawableRes.set(searchTextView, 0); // cursor resource 0 (@null): cursor is drawn in the text colour
		} catch (Exception e) {
		    Slog.i(getClass(), e.toString());
		}
	}
	
	
	/**
	 * With a token, the list is shown and the download starts; with a null token, the permission
	 * panel is shown instead.
	 */
	private void retrieveFbFriends(Session session){
		String fb_token = session.getAccessToken();
		if (fb_token != null) {
			Slog.i(
					getClass(),
					"retrieveFbFriends",
					"Facebook access token get!");
		mList.setVisibility(View.VISIBLE);
		mFacebookPermissionView.setVisibility(View.GONE);
		userModel.downloadUserFacebookFriends(fb_token);
		} else {
			mList.setVisibility(View.GONE);
			mFacebookPermissionView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Forwards the tap to the login button, so the panel's button starts the same Facebook login.
	 */
	private View.OnClickListener facebookPermissionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fblogin.callOnClick();
        }
    };

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled; any other result leaves both the list and the permission
		// panel as inflated.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FB_CONTACT_REQUEST:
				retrieveFbFriends(Session.getActiveSession());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	@Override
	public void onDestroyView() {
		// Detaching the listener and cancelling requests keeps late responses from touching views
		// that no longer exist.
		if (userModel != null) {
			userModel.setModelDataChangeListener(null);
			userModel.cancelAllRequest();
		}
		mAdapter = null;
		super.onDestroyView();
	}
	
	private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {

        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }

        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object receivedData) {
            // The first response creates the adapter over the model's list and later ones only
            // refresh it. The adapter is created even when the data isn't a List.
            if(receivedData != null && receivedData instanceof List) {
                userModel.insertObjects((List) receivedData, true);
            }

            if(mAdapter == null){
                mAdapter = new FacebookFriendAdapter(mContext, userModel.getList());
                mList.setAdapter(mAdapter);
            }else{
                mAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request, int statusCode, String errorName, String errorMessage) {
        }
    };
	
	/**
	 * Puts names containing the keyword before names that don't, and otherwise orders them
	 * alphabetically, ignoring case. With "an", "dan" comes before "bob", and "anna" comes before
	 * "dan" because both contain it. An empty keyword is contained in every name, so the order
	 * becomes purely alphabetical.
	 */
	private class MyComparator implements Comparator<User>{
		final private String keyWord;
		
		MyComparator(String keyWord){
			this.keyWord=keyWord;
		}

		@Override
		public int compare(User lhs, User rhs) {
			
			String username1 = lhs.getUsername().toLowerCase();
			String username2 = rhs.getUsername().toLowerCase();

			final boolean user_contained = username1.contains(keyWord);
			final boolean user_contained2 = username2.contains(keyWord);

			if(user_contained && !user_contained2){
				return -1;
			}else if(!user_contained && user_contained2){
				return 1;
			}else{
				return username1.compareTo(username2);
			}
		}
		
	
	}
}
