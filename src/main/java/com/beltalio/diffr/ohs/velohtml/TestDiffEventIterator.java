package com.beltalio.diffr.ohs.velohtml;

import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;

/**
 * Console consumer of the event stream; it handles only BEGIN_SPRINT, BEGIN_DIFF and END_DIFF and
 * ignores all others.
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
			case DiffEvent.BEGIN_SPRINT:
				CompareConfig config = (CompareConfig) diffEvent.getEvent();
				System.out.println(config.getDescription());
				break;
			case DiffEvent.BEGIN_DIFF:
				ComparedItem item = (ComparedItem) diffEvent.getEvent();
				System.out.println("Began comparing " + item.getName());
				break;
			case DiffEvent.END_DIFF:
				// END_DIFF is cast to ComparedItem here, while the listener sends an item diff
				// summary for that type.
				item = (ComparedItem) diffEvent.getEvent();
				System.out.println("Finished comparing " + item.getName());
				break;
			}
		}
	}
}
