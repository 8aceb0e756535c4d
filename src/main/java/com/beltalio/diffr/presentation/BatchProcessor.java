/*
 * Reads an XML compare config, which Castor unmarshals with the classpath mapping
 * resources/compare-config-mapping.xml, and runs it through a DiffManager. Variables are passed as
 * null and no listener is added here.
 */
package com.beltalio.diffr.presentation;

import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.service.DiffManager;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * Runs a comparison in batch mode from the compare config file given
 * as the only command line argument.
 */
public class BatchProcessor
{
	private static final Logger LOGGER = Logger.getLogger(BatchProcessor.class);

	public static void main(String args[])
	{
		try
		{
			if (args.length == 1)
			{
				BatchProcessor batchProcessor = new BatchProcessor();
				DiffManager diffManager = new DiffManager(batchProcessor.readConfig(args[0]), null);
				diffManager.run();
			}
			else
			{
				System.out.println("Usage:: BatchProcessor <configfilename>");
			}
		}
		catch (ProcessingException e)
		{
			// readConfig has already logged the failure with its cause, so only a short message is
			// printed.
			System.out.println("Error - exting application");
		}
	}

	private CompareConfig readConfig(String configFileName) throws ProcessingException
	{
		try
		{
			Mapping mapping = new Mapping();
			mapping.loadMapping(new InputSource(
					Mapping.class.getClassLoader().getResourceAsStream("resources/compare-config-mapping.xml")));
			InputStream is = new FileInputStream(configFileName);
			Unmarshaller unmarshaller = new Unmarshaller(mapping);
			return (CompareConfig) unmarshaller.unmarshal(new InputSource(is));
		}
		catch (Exception e)
		{
			LOGGER.error("Error reading compare config file", e);
			// Any failure becomes a ProcessingException with code ERR, from loading the mapping to
			// a cast on a document whose root is not a CompareConfig.
			throw new ProcessingException("ERR", "Error reading compare config file", e);
		}
	}
}
