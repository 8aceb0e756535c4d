package com.beltalio.diffr.ohs.velohtml;

import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;

/**
 * Console consumer of the event stream; it handles only types 2, 3 and 11 and ignores all others.
 */
public class TestDiffEventIterator implements Runnable
{
	DiffEventQueueIterator iter = null;

	TestDiffEventIterator(DiffEventQueueIterator diffEventIterator)
	{
		iter = diffEventIterator;
	}

	public void run()
	{
		while (iter.hasNext())
		{
			DiffEvent diffEvent = iter.next();
			switch (diffEvent.getEventType())
			{
			case 2: // sprint begins
				CompareConfig config = (CompareConfig) diffEvent.getEvent();
				System.out.println(config.getDescription());
				break;
			case 3: // item comparison begins
				ComparedItem item = (ComparedItem) diffEvent.getEvent();
				System.out.println("Began comparing " + item.getName());
				break;
			case 11: // item comparison ends
				// Type 11 is cast to ComparedItem here, while the listener sends an item diff
				// summary for that type.
				item = (ComparedItem) diffEvent.getEvent();
				System.out.println("Finished comparing " + item.getName());
				break;
			}
		}
	}
}
