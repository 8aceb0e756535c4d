/*
 * Passes diff events from a producer thread to one consumer thread through a SynchronousQueue, and
 * exposes them as an Iterator that ends at the given end-marker event type. hasNext fetches and
 * buffers one event and next hands it out, so next must follow a true hasNext.
 */
package com.beltalio.diffr.ohs.velohtml;

import java.util.Iterator;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DiffEventQueueIterator implements Iterator<DiffEvent>
{
	private SynchronousQueue<DiffEvent> queue = new SynchronousQueue<DiffEvent>();
	private DiffEvent event = null;
	private int endMarkerEvent = 0;
	private static final Logger LOGGER = Logger.getLogger(DiffEventQueueIterator.class);
	private boolean checkForMore = true;

	public DiffEventQueueIterator(int endMarkerEvent)
	{
		this.endMarkerEvent = endMarkerEvent;
	}

	public boolean hasNext()
	{
		LOGGER.debug("Entering hasNext()");
		if (checkForMore && event == null)
		{
			try
			{
				event = queue.poll(7200, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				LOGGER.error(e);
			}
			// The iterator stops for good on a two-hour timeout, an interrupt or the marker, and
			// later calls return false without polling. next never returns the marker.
			checkForMore = (event != null) && event.getEventType() != endMarkerEvent;
		}
		LOGGER.debug("Returning hasNext() " + checkForMore);
		return checkForMore;
	}

	public DiffEvent next()
	{
		LOGGER.debug("Entering next()");
		LOGGER.debug("event type=" + event.getEventType());
		DiffEvent ret = event;
		event = null;
		return ret;
	}

	public void remove()
	{
		//do nothing
	}

	public void put(DiffEvent diffEvent)
	{
		try
		{
			// This waits until the consumer takes the event, because a SynchronousQueue holds no
			// elements.
			queue.put(diffEvent);
		}
		catch (InterruptedException e)
		{
			LOGGER.error(e);
		}
	}
}
