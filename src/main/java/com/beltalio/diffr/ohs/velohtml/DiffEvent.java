package com.beltalio.diffr.ohs.velohtml;

/**
 * One event handed to the report template; the type says what the event object is.
 */
public class DiffEvent
{
	/** Event is the sprint's CompareConfig. */
	public static final int BEGIN_SPRINT = 2;
	/** Event is the ComparedItem. */
	public static final int BEGIN_DIFF = 3;
	/** Event is a RowResult of a differing or one-sided row. */
	public static final int ROW_RESULT = 4;
	/** Event is the ProcessingException. */
	public static final int ERROR = 5;
	/** Event is the item's SprintSummary.ItemDiffSummary. */
	public static final int END_DIFF = 11;
	/** Event is the EndSprint. */
	public static final int END_SPRINT = 12;
	/** Marks the end of the events; never handed to the template. */
	public static final int END_MARKER = 100;

	/**
	 * Nothing checks the event object against the type, so whoever creates the event must pair
	 * them correctly.
	 */
	private int eventType;
	private Object event;

	public DiffEvent(int eventType, Object event)
	{
		this.eventType = eventType;
		this.event = event;
	}

	public int getEventType()
	{
		return eventType;
	}

	public Object getEvent()
	{
		return event;
	}
}
