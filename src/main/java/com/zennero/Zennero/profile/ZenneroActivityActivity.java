/*
 * Shows the signed-in user's activity items in a paged SuperRecyclerView. onCreate binds the views
 * and requests the first page at offset 0. activityDelegate then replaces the list and creates the
 * adapter, tells the server that all activity is read, and clears the user's new-activity flag.
 * Later pages come from onMoreAsked, which appends to the same items list and refreshes the
 * existing adapter, so it relies on the first page having loaded.
 */
package com.zennero.Zennero.profile;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.ActivityEndPoint;
import com.zennero.Zennero.unit.ZenneroActivity;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;

public class ZenneroActivityActivity extends ActionBarActivity implements OnMoreListener{

    @InjectView(R.id.listView)
    SuperRecyclerView listView;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    private ArrayList<ZenneroActivity> items= new ArrayList<>();



    private ApiServiceDelegate<ActivityEndPoint> activityDelegate = new ApiServiceDelegate<ActivityEndPoint>() {

        public void success(ActivityEndPoint object) {
            items.clear();
            items.addAll(object.activity);
            mAdapter = new ZenneroActivityAdapter(items);
            listView.setAdapter(mAdapter);
            UserService.with().markAllActivityAsRead();
            SBUser.currentUser().setExistNewActivity(false);
        }

        @Override
        public void error(ZenneroError errorMessage) {
            AppController.getInstance().handleError(errorMessage);
        }
    };

    private ZenneroActivityAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zennero);
        ButterKnife.inject(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The 1 is the threshold SuperRecyclerView uses to decide when the end of the list is near
        // enough to call onMoreAsked.
        listView.setupMoreListener(this,1);
        UserService.with().getActivityWithOffset(0, activityDelegate);
        setSupportActionBar(toolbar);

    }






    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The offset is the count already held, so with 20 items loaded the next request starts at
        // 20 and its results are appended after them.
        UserService.with().getActivityWithOffset(items.size(), new ApiServiceDelegate<ActivityEndPoint>() {

            public void success(ActivityEndPoint object) {
                items.addAll(object.activity);
                mAdapter.notifyDataSetChanged();
                listView.setLoadingMore(false);
                listView.hideMoreProgress();
            }

            @Override
            public void error(ZenneroError error) {
                // Clearing the loading flag lets a later scroll ask for the page again.
                listView.setLoadingMore(false);
            }
        });
    }


}
