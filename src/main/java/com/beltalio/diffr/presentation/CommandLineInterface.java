/*
 * Runs a comparison from one parameter string in which each name starts with a tilde and is
 * followed by a space and its value, as in "~configxmlfile c.xml ~env prod". The string is split
 * into Properties. The configxmlfile entry names the Castor-mapped XML config, and every other
 * entry becomes a Variable passed to a DiffManager that reports through a SysOutListener. Failures
 * are logged, not rethrown.
 */
package com.beltalio.diffr.presentation;

import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.Variable;
import com.beltalio.diffr.event.SysOutListener;
import com.beltalio.diffr.service.DiffManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class CommandLineInterface
{
	private static final String PARAM_NAME_STARTS_WITH = "~";
	private final static String CONFIG_FILE_PARAM_NAME = "configxmlfile";

	private final static Logger LOGGER = Logger.getLogger(CommandLineInterface.class);

	public static void main(String[] args)
	{
		// Only the second of exactly two arguments is read. The first is ignored, and any other
		// argument count does nothing.
		if (args != null && args.length == 2)
		{
			CommandLineInterface cli = new CommandLineInterface();
			cli.process(args[1]);

		}
	}

	public void process(String params)
	{
		Properties props = convertToProperties(params.trim());
		List<Variable> variableList = new ArrayList<Variable>();
		Enumeration keyNames = props.keys();
		String configFileName = null;
		String key, value;
		while (keyNames.hasMoreElements())
		{
			Variable variable = new Variable();
			key = (String) keyNames.nextElement();
			value = props.getProperty(key);

			// The key match is case-insensitive, so ~ConfigXmlFile also names the config and is
			// not passed on as a variable.
			if (CONFIG_FILE_PARAM_NAME.equalsIgnoreCase(key))
				configFileName = value;
			else
			{
				variable.setName(key);
				variable.setValue(value);
				variableList.add(variable);
			}
		}
		if (configFileName != null)
			runNow(configFileName, variableList.toArray(new Variable[0]));
		else
			LOGGER.error("Config file name is missing!");
	}

	private void runNow(String configFileName, Variable[] variablesWithValues)
	{
		try
		{
			Mapping mapping = new Mapping();
			mapping.loadMapping(new InputSource(
					Mapping.class.getClassLoader().getResourceAsStream("resources/compare-config-mapping.xml")));
			Unmarshaller unmarshaller = new Unmarshaller(mapping);
			CompareConfig config = (CompareConfig) unmarshaller
					.unmarshal(new InputSource(new FileInputStream(configFileName)));

			DiffManager diffManager = new DiffManager(config, variablesWithValues);
			diffManager.addListener(new SysOutListener());
			diffManager.run();
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	private Properties convertToProperties(String params)
	{
		Properties props = new Properties();
		int paramStartIndex = params.indexOf(PARAM_NAME_STARTS_WITH);
		if (paramStartIndex >= 0)
		{
			// Text before the first tilde is dropped. With no tilde at all the Properties are
			// empty, and process logs that the config name is missing.
			StringTokenizer st = new StringTokenizer(params.substring(paramStartIndex), PARAM_NAME_STARTS_WITH);
			String token = null;
			while (st.hasMoreTokens())
			{
				token = st.nextToken().trim();
				addToProperties(props, token);
			}
		}
		return props;
	}

	private void addToProperties(Properties props, String token)
	{
		// Tokens with no space after a name are skipped, and a repeated name keeps its last value.
		// The value keeps its inner spaces, so "title my run" gives title=my run, but a tilde
		// inside a value splits it into another token.
		if (token != null && token.indexOf(' ') > 0)
		{
			props.setProperty(token.substring(0, token.indexOf(' ')).trim(),
					token.substring(token.indexOf(' ')).trim());
		}
	}
}
