/*
 * Shows the camera coach-mark layout and reports a tap on its done view to a DoneListener that the
 * host supplies.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennero.Zennero.R;

public class CoachMarkCameraFragment extends Fragment
{
	public interface DoneListener
	{
		public void done();
	}

	/**
	 * Not saved with fragment state, so a fragment recreated by the system has no listener until
	 * setDoneListener is called again.
	 */
	private DoneListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.coach_mark_camera, container, false);

		TextView done = (TextView) rootView.findViewById(R.id.done);

		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The listener is called without a null check, so setDoneListener must run before
				// the user can tap.
				listener.done();
			}
		});

		return rootView;
	}

	public void setDoneListener(DoneListener listener)
	{
		this.listener = listener;
	}
}
