package com.beltalio.diffr.ohs.velohtml;

import com.beltalio.diffr.business.CellComparisonResult;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.FieldMethodizer;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders a Velocity template on its own thread, pulling events from the queue iterator until the
 * end marker or a poll timeout.
 */
public class TemplateProcessor implements Runnable
{
	private DiffEventQueueIterator iterator = null;
	private String templateName = null;
	private String outputFileName = null;

	TemplateProcessor(DiffEventQueueIterator diffEventIterator, String templateName, String outputFileName)
	{
		iterator = diffEventIterator;
		this.templateName = templateName;
		this.outputFileName = outputFileName;
	}

	public void run()
	{
		VelocityEngine ve = new VelocityEngine();
		FileWriter writer = null;
		try
		{
			ve.setProperty("runtime.log.logsystem.class",
					"org.apache.velocity.runtime.log.SimpleLog4JLogSystem");
			ve.setProperty("log4j.logger.org.apache.velocity.runtime.log.SimpleLog4JLogSystem", "DEBUG");
			ve.setProperty("resource.loader", "class");
			ve.setProperty("class.resource.loader.class",
					"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			// The file is opened before the engine starts, so a bad path fails before any event is
			// consumed; the events are then taken below so producers never block on put.
			writer = new FileWriter(outputFileName);

			ve.init();
			VelocityContext vc = new VelocityContext();
			vc.put("diffEvents", iterator);
			// FieldMethodizer lets templates read the public static constants of these classes by
			// name, e.g. event type codes.
			vc.put("diffEventConstants", new FieldMethodizer(DiffEvent.class.getName()));
			vc.put("cellComparisonConstants", new FieldMethodizer(CellComparisonResult.class.getName()));
			vc.put("time", new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(new Date()));
			// Templates are loaded through the classpath loader configured above, so the name is
			// relative to the classpath root.
			Template template = ve.getTemplate("resources/velocity/" + templateName);
			// Blocks until the template finishes iterating diffEvents, which happens only after
			// the end marker arrives.
			template.merge(vc, writer);
		}
		catch (Exception e)
		{
			System.out.println(e);
			// The rest of the events, up to the end marker, are taken and dropped.
			while (iterator.hasNext())
				iterator.next();
		}
		finally
		{
			try
			{
				if (writer != null)
					writer.close();
			}
			catch (IOException e)
			{
				System.out.println(e);
			}
		}
	}
}
