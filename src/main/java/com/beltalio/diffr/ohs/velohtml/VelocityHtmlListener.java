/*
 * Turns diff callbacks into a stream of DiffEvents for an HTML report that a Velocity template
 * renders on its own thread. beginSprint creates the queue iterator and starts a TemplateProcessor
 * that writes to the file named by the fileName init parameter. Item boundaries, differing and
 * one-sided rows, and errors are then put on the queue, while a SprintSummary counts rows against
 * the current item name. endSprint or a fatal error closes the stream with the end marker, and
 * each put waits until the renderer takes the event.
 */
package com.beltalio.diffr.ohs.velohtml;

import com.beltalio.common.util.ZipUtil;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RowComparisonResult;
import com.beltalio.diffr.business.SprintSummary;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.event.DiffEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

public class VelocityHtmlListener implements DiffEventListener
{
	DiffEventQueueIterator diffEventQueueIterator = null;
	String outputFileName = null;
	String currentItem = null;
	SprintSummary sprintSummary = null;

	public void beginDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem)
	{
		// The name is stored so that later row callbacks, which carry no item, are counted against
		// this item.
		currentItem = comparedItem.getName();
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.BEGIN_DIFF, comparedItem));
	}

	public void beginProcess(CompareConfig config)
	{

	}

	public void beginSprint(CompareConfig config)
	{
		sprintSummary = new SprintSummary();
		// A fresh iterator is made for each sprint. The renderer thread must start before the
		// first put, because put blocks until a consumer takes the event.
		diffEventQueueIterator = new DiffEventQueueIterator(DiffEvent.END_MARKER);

		TemplateProcessor tp = new TemplateProcessor(diffEventQueueIterator, "diffr_sprint.vm", outputFileName);
		new Thread(tp).start();
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.BEGIN_SPRINT, config));
	}

	public void differenceFound(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult)
	{
		sprintSummary.incrementDiffered(currentItem);
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.ROW_RESULT, new RowResult(keyMap, rowComparisonResult)));
	}

	public List<ValidationMessage> doSanityCheck()
	{
		return null;
	}

	public void endDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem)
	{
		// END_DIFF carries the item's summary from SprintSummary, not the ComparedItem.
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.END_DIFF, sprintSummary.getItemDiffSummary(comparedItem.getName())));
	}

	public void endProcess(CompareConfig config, boolean cancelled)
	{
	}

	public void endSprint(CompareConfig config, boolean cancelled)
	{
		// END_SPRINT must precede the end marker; the iterator stops at the marker and never hands
		// it to the template.
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.END_SPRINT, new EndSprint(config, sprintSummary, cancelled)));
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.END_MARKER, null));
		// The iterator is set to null so that fatalErrorOccured, which checks for null, does
		// nothing after the sprint has ended.
		diffEventQueueIterator = null;
	}

	public void errorOccurred(ProcessingException processingException)
	{
		sprintSummary.setErrorOccured(currentItem);
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.ERROR, processingException));
	}

	public void fatalErrorOccured(ProcessingException processingException)
	{
		// A fatal error inside a sprint ends its report with the error, so the renderer does not
		// wait for events that never come.
		if (diffEventQueueIterator != null)
		{
			diffEventQueueIterator.put(new DiffEvent(DiffEvent.ERROR, processingException));
			diffEventQueueIterator.put(new DiffEvent(DiffEvent.END_MARKER, null));
			diffEventQueueIterator = null;
		}
	}

	public void init(InitParam[] params)
	{
		for (InitParam param : params)
		{
			// Names match case-insensitively, and if several parameters match, the last one wins.
			if (param.getName().equalsIgnoreCase("fileName"))
				outputFileName = param.getValue();
		}

		if (outputFileName != null)
		{
			File file = new File(outputFileName);
			File resourcesFolder = new File(file.getAbsoluteFile().getParent() + File.separator + "resources");

			// The bundled zip is unpacked only when the folder does not exist yet, and an existing
			// folder is left untouched.
			if ( ! resourcesFolder.exists() )
			{
				resourcesFolder.mkdirs();
				InputStream is = getClass().getClassLoader().getResourceAsStream("resources/velocity/resources.zip");
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
				try
				{
					ZipUtil.unzip(zis, resourcesFolder.getAbsolutePath());
				}
				catch (IOException e)
				{
					throw new IllegalStateException("Unable to unpack the report resources into " + resourcesFolder, e);
				}
			}
		}
	}

	public void matched(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult)
	{
		// Matched rows are only counted and no event is sent, so the report lists only differing
		// and one-sided rows.
		sprintSummary.incrementMatched(currentItem);
	}

	public void onlyInLeft(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult)
	{
		sprintSummary.incrementOnlyInLeft(currentItem);
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.ROW_RESULT, new RowResult(keyMap, rowComparisonResult)));
	}

	public void onlyInRight(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult)
	{
		sprintSummary.incrementOnlyInRight(currentItem);
		diffEventQueueIterator.put(new DiffEvent(DiffEvent.ROW_RESULT, new RowResult(keyMap, rowComparisonResult)));
	}

}
