/*
 * Keeps one process-wide MainBus and defines the event classes posted on it. getInstance returns
 * the same bus on each call. The nested classes are plain value carriers: the empty ones signal by
 * their type alone, and the rest hold a beat, beat id, position or unread flag given to the
 * constructor.
 */
package com.zennero.Zennero.core;

import com.zennero.Zennero.unit.Beat;

public class BusProvider {
	/**
	 * Created once when the class is loaded, so every caller of getInstance shares this bus.
	 */
	private static final MainBus BUS = new MainBus();

	private BusProvider() {
		// No instances.
	}
	
	public static MainBus getInstance() {
		return BUS;
	}

	public static class OnLoginEvent
	{
		
	}
	public static class OnBackKeyEvent
	{
		
	}
	public static class OnShowCommentEvent
	{
		public final String beat_id;

		public OnShowCommentEvent(String beat_id)
		{
			this.beat_id = beat_id;			
		}
	}

	public static class onPendingBeatEvent
	{
		public final Beat beat;

		public onPendingBeatEvent(Beat beat)
		{
			this.beat = beat;
		}
	}

	public static class onCreateBeatEvent
	{
	}

	@Deprecated
	public static class OnNextBeatEvent
	{
	}
	public static class OnDeleteBeatEvent
	{
		/**
		 * Unlike most event fields this one is not final, so it can be changed after the event is
		 * built.
		 */
		public int beatId;
		public OnDeleteBeatEvent(int beatId)
		{	
			this.beatId = beatId;
		}
	}
	
	public static class onEchoEvent {
	    public final Beat beat;

	    public onEchoEvent(Beat beat) {
	        this.beat = beat;
	    }
	}
	
	public static class OnActivityStatusChangedEvent
	{
		public final boolean unread;

		public OnActivityStatusChangedEvent(boolean unread)
		{
			this.unread = unread;			
		}
	}
	public static class OnUpdateAvailableEvent
	{
				
	}
	public static class OnUpdateProfileEvent
	{

	}
	
	public static class OnPostEchoEvent
	{
		public int beatId;
		public OnPostEchoEvent(int beatId)
		{
			this.beatId = beatId;
		}
		
	}

	public static class OnBeatListChangeOnDetailFragmentEvent
	{
		public final int position;
		public OnBeatListChangeOnDetailFragmentEvent(int position)
		{
			this.position = position;
		}

	}
}
