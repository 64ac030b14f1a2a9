/*
 * Lets the user search for a user to mention and returns the chosen one. A submitted query is
 * lowercased and sent to UserService. success replaces mergedItems, which UserTagAdapter was given
 * at creation, and refreshes the list, while an empty reply or an error shows the message view.
 * Tapping a row records an analytics event and returns that user as JSON.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.adapters.UserTagAdapter;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

import timber.log.Timber;

public class MentionActivity extends BaseActivity implements ApiServiceDelegate<UsersEndPoint> {

    public static final int REQUEST_MENTION = 2310;
    private UserTagAdapter mAdapter;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.searchView)
    SearchView searchView;
    @InjectView(R.id.singleMessageButtonView)
    SingleMessageButtonView singleMessageButtonView;
    @InjectView(R.id.listView)
    ListView listView;
    /**
     * Backing list handed to UserTagAdapter in onCreate; success refills this same instance, so
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private ArrayList<User> mergedItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mention);
        ButterKnife.inject(this);

        // Keeps the search field expanded, so the user can type at once.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.compose_beat_search_friend_to_tag));

        setSupportActionBar(toolbar);

        mAdapter = new UserTagAdapter(this, mergedItems);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoogleAnalyzer.createEvent("Auth Share", "Select Mention Tag");
                Intent data = new Intent();
                // The row's User is serialized with toJson and returned under the extra user with
                // RESULT_OK.
                data.putExtra("user", ((User) parent.getItemAtPosition(position)).toJson());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A search runs only on submit, and the query is lowercased, so "ABC" is sent as
                // "abc".
                loadData(query.toLowerCase());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; returning true marks the change as handled.
                return true;
            }
        });

        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleMessageButtonView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Retry repeats the search with the text the search field holds now.
                String query = searchView.getQuery().toString();
                loadData(query.toLowerCase());
            }
        });
    }


    private void loadData(String tagChar) {
        // The reply comes back to success or error on this activity.
        UserService.with().taggableUser(tagChar, this);
    }

    @Override
    public void success(UsersEndPoint object) {
        mergedItems.clear();
        mergedItems.addAll(object.user);
        mAdapter.notifyDataSetChanged();
        // An empty result shows the message view; any other result shows the list.
        if (mergedItems.size() == 0) {
            showNoUser();
        } else {
            singleMessageButtonView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void error(ZenneroError error) {
        // The message view is shown for every error before it is logged or handled.
        showNoUser();
        // An error without a throwable is only logged at info level; a null error, or one that
        // carries a throwable, goes to the app-wide handler.
        if (error != null && error.getThrowable() == null) {
            Timber.i(error, "error in getting user list for mention");
        } else {
            AppController.getInstance().handleError(error);
        }
    }

    private void showNoUser() {
        singleMessageButtonView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "Auth Mention Tag";
    }
}
