/*
 * Lists the user's Facebook friends returned by the server, or shows a placeholder when they
 * cannot be loaded. On view creation, an existing Facebook session goes straight to
 * verifyPermission, which requires the USER_FRIENDS grant. Without a session, the placeholder
 * button starts login through onAuthFacebookLink. Both routes lead to prepareLoadFacebookUser,
 * which shows the list and calls loadData to send the session's access token to the server. The
 * returned users are cached in items and reach the list through the DataSource method.
 */
package com.zennero.Zennero.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.friends.views.FacebookUserListView;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AuthFindFacebookFriendsFragment extends Fragment implements FacebookUserListView.DataSource {
    // shared element ---------------------------------------------

    SimpleFacebook simpleFacebook;
    /**
     * Replaced on each successful server reply; the list reads it through
     * facebookUserListViewDataSource.
     */
    ArrayList<User> items = new ArrayList<>();

    // view elements ---------------------------------------------

    @InjectView(R.id.placeHolderView)
    View placeHolderView;

    @InjectView(R.id.placeHolderViewText)
    TextView placeHolderTextView;

    @InjectView(R.id.placeHolderViewButton)
    Button placeHolderButtonView;

    @InjectView(R.id.facebookUserListView)
    FacebookUserListView facebookUserListView;

    // methods -----------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_auth_find_facebook_friends, container, false);
        ButterKnife.inject(this, rootView);

        simpleFacebook = SimpleFacebook.getInstance(getActivity());

        // A stored session still has its friends permission checked before loading, since the
        // grant may be missing.
        if (simpleFacebook.isLogin()) {
            verifyPermission();
        } else {
            // show place holder view
            facebookUserListView.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    // actions -----------------------------------------------

    @OnClick(R.id.placeHolderViewButton)
    public void onAuthFacebookLink(View view) {
        // log in first unless already logged in
        if (!simpleFacebook.isLogin()) {
            OnLoginListener onLoginListener = new OnLoginListener() {

                @Override
                public void onLogin() {
                    prepareLoadFacebookUser();
                }

                @Override
                public void onNotAcceptingPermissions(Permission.Type type) {
                    // When some permissions are declined, the granted set is rechecked, so loading
                    // still goes ahead if friends access was among those accepted.
                    verifyPermission();
                }

                @Override
                public void onThinking() {

                }

                @Override
                public void onException(Throwable throwable) {
                    Timber.e(throwable, "On facebook login listener exception");
                    notifyUserFailToGetRightPermission();
                }

                @Override
                public void onFail(String s) {
                    Timber.e("On facebook login listener fail %s", s);
                    notifyUserFailToGetRightPermission();
                }
            };
            simpleFacebook.login(onLoginListener);
        } else {
            prepareLoadFacebookUser();
        }
    }

    protected void loadData() {
        // Without a token the server is not asked, and the placeholder comes back instead of an
        // empty list.
        if (simpleFacebook.getSession().getAccessToken() != null) {
            UserService.with().getFacebookFriends(simpleFacebook.getSession().getAccessToken(), new ApiServiceDelegate<UsersEndPoint>() {
                @Override
                public void success(UsersEndPoint object) {
                    Timber.i("Receive object, count: %d", object.user.size());
                    // cache items
                    items.clear();
                    items.addAll(object.user);

                    // Setting the data source is what fills the list here; the null check covers a
                    // reply that arrives after onDestroyView cleared the bindings.
                    if (facebookUserListView != null) {
                        facebookUserListView.setDataSource(AuthFindFacebookFriendsFragment.this);
                    }
                }

                @Override
                public void error(ZenneroError error) {
                    // The error is passed on when it is null or carries a throwable; any other
                    // error is dropped.
                    if (error == null || error.getThrowable() != null) {
                        AppController.getInstance().handleError(error);
                    }
                }
            });
        } else {
            // show place holder view no access token found
            facebookUserListView.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
        }
    }


    private void prepareLoadFacebookUser() {
        // show the list
        placeHolderView.setVisibility(View.GONE);
        facebookUserListView.setVisibility(View.VISIBLE);
        loadData();
    }

    private void verifyPermission() {
        List<String> permissions = simpleFacebook.getGrantedPermissions();
        boolean haveThePermissionToRead = false;
        // Compares each granted permission string with the USER_FRIENDS value; an empty grant list
        // leaves the flag false and shows the failure message.
        for (String perm : permissions) {
            if (perm.equals(Permission.USER_FRIENDS.getValue())) {
                haveThePermissionToRead = true;
                break;
            }
        }
        if (!haveThePermissionToRead) {
            notifyUserFailToGetRightPermission();
        } else {
            prepareLoadFacebookUser();
        }
    }

    private void notifyUserFailToGetRightPermission() {
        // No permissions granted
        placeHolderTextView.setText(R.string.facebook_find_friend_no_facebook_connection);
        // INVISIBLE hides the button but keeps its space in the layout, so the placeholder text
        // does not shift.
        placeHolderButtonView.setVisibility(View.INVISIBLE);
        placeHolderView.setVisibility(View.VISIBLE);
        facebookUserListView.setVisibility(View.GONE);
    }

    // Datasource ---------------------------------------------------------------

    @Override
    public ArrayList<User> facebookUserListViewDataSource() {
        return items;
    }

    // life cycle -------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting makes the view fields null, which the success callback in loadData checks
        // before using the list.
        ButterKnife.reset(this);
    }

}
