/*
 * Inflates the coach-mark layout and forwards a tap on its done view to the DoneListener the host
 * supplies through setDoneListener. The click handler reads the listener field when the tap
 * happens, so the listener may be set before or after the view is created.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennero.Zennero.R;

public class CoachMarkComposerFragment extends Fragment {

    private DoneListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.coach_mark_composer, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.done);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.done();
            }
        });
        return rootView;
    }

    public void setDoneListener(DoneListener listener) {
        this.listener = listener;
    }

    public interface DoneListener {
        public void done();
    }

}
