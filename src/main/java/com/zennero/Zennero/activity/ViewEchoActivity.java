/*
 * Shows the echoes of one beat, identified by the "beatId" intent extra, in a list. The activity
 * creates an EchoModel with a listener, asks it to download the echo detail, and the listener
 * copies each result into the model and into the list the adapter draws from. On destroy the
 * listener is detached and pending requests are cancelled.
 */
package com.zennero.Zennero.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.EchoModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.EchoListAdapter;
import com.zennero.Zennero.unit.Echo;

import java.util.ArrayList;
import java.util.List;

public class ViewEchoActivity extends StackActivity {
    private int beatId;
    private EchoModel echoModel;
    /**
     * Backing list shared with mAdapter; it must be the same instance the adapter was given, or
     * notifyDataSetChanged would show nothing new.
     */
    private ArrayList<Echo> items = new ArrayList<>();
    private ListView listView;
    private EchoListAdapter mAdapter;
    private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest baseRequest, Object list) {
            if (list != null && list instanceof List) {
                echoModel.insertObjects((List<Echo>) list, true);
                items.addAll((List<Echo>) list);
            }
            // Runs even when the result is null or not a list, so the view is refreshed in every
            // case.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest baseRequest, int failCode, String TAG, String description) {

        }

        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_echo);

        listView = (ListView) findViewById(R.id.listView);

        mAdapter = new EchoListAdapter(this, items);
        listView.setAdapter(mAdapter);

        echoModel = new EchoModel(modelDataChangeListener);
        // Defaults to -1 when the extra is absent, and -1 skips the download, leaving the list
        // empty.
        beatId = getIntent().getExtras().getInt("beatId", -1);
        if (beatId != -1) {
            fetchData();
        }
    }

    @Override
    public void onDestroy() {
        if (echoModel != null) {
            // The listener is cleared before cancelling so no late callback reaches this destroyed
            // activity.
            echoModel.setModelDataChangeListener(null);
            echoModel.cancelAllRequest();
        }
        super.onDestroy();
    }

    private void fetchData() {
        echoModel.downloadEchoDetail(beatId);
    }
}
