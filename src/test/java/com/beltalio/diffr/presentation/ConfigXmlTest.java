/*
 * Checks the config XML format end to end. The sample and packaged configs must validate against
 * Schema.xsd, and the sample must unmarshal through the Castor mapping into a CompareConfig
 * holding the expected values. The chooser panel must list the packaged configs, and the command
 * line must run a config file or log an error when none is given. Command-line output is captured
 * by swapping System.out during the call and restoring it in a finally block.
 */
package com.beltalio.diffr.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltalio.diffr.TestData;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.CompareConfigType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class ConfigXmlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ClassLoader loader() {
		return ConfigXmlTest.class.getClassLoader();
	}

	@Test
	public void sampleAndPackagedConfigFollowTheSchemaAndReadThroughTheMapping() throws Exception {
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// Both configs and the schema are loaded from the class path as resources.
		for (String config : new String[] {"resources/SampleInput.xml", "resources/compare-configs/compare-one-table.xml"}) {
			// validate throws on the first schema violation, which fails the test.
			factory.newSchema(loader().getResource("resources/Schema.xsd")).newValidator()
				.validate(new StreamSource(loader().getResource(config).toString()));
		}

		Mapping mapping = new Mapping();
		mapping.loadMapping(new InputSource(loader().getResourceAsStream("resources/compare-config-mapping.xml")));
		// Element names are bound to CompareConfig properties by the mapping loaded above, not by
		// the class itself.
		CompareConfig config = (CompareConfig) new Unmarshaller(mapping)
			.unmarshal(new InputSource(loader().getResourceAsStream("resources/SampleInput.xml")));
		assertTrue(config.getComparedItems()[1].getRightRelData().getSql().startsWith("SELECT ORDER_ID"));
		assertEquals("REGION = ${region}", config.getComparedItems()[0].getLeftRelData().getFilter());
		// The array indexes follow the order of entries in SampleInput.xml, so reordering that
		// file breaks these checks.
		assertEquals("Europe", config.getGlobalVariables()[3].getMovs()[0].getText());
		assertEquals("fileName", config.getInputHandler().getInitParams()[0].getName());
		assertTrue(config.getDiffEngineConfig().isConvertNumbersToDouble());
		assertEquals("org.h2.Driver", config.getJdbcDriverClasses()[0]);
	}

	@Test
	public void packagedConfigsAreListed() {
		// Exactly one packaged config is expected, with its display name and file name checked
		// below.
		List<CompareConfigType> types = new ConfigXmlChooserPanel().getPackagedCompareConfigTypes();
		assertEquals(1, types.size());
		assertEquals("Compare one table", types.get(0).getName());
		assertEquals("compare-one-table.xml", types.get(0).getFileName());
	}

	private String commandLine(String params) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			// Everything after "run" is passed as one argument string of "~name value" pairs.
			CommandLineInterface.main(new String[] {"run", params});
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void commandLineComparesTheConfigFileItIsGiven() throws Exception {
		File config = TestData.configFile(folder.getRoot(), TestData.database("cliLeft", TestData.LEFT_ROWS),
			TestData.database("cliRight", TestData.RIGHT_ROWS), "");
		// "~unused value" is an extra pair the run is expected to tolerate.
		String out = commandLine("~configxmlfile " + config.getPath() + " ~unused value");
		assertTrue(out, out.contains("Comparing T..."));
		// "Process over." followed by the platform line separator must be the last printed text.
		assertTrue(out, out.endsWith("Process over." + System.getProperty("line.separator")));
	}

	@Test
	public void commandLineWithoutConfigFileLogsTheError() {
		// The appender captures the CommandLineInterface logger at ERROR level and is removed in
		// finally, so later tests do not write into this StringWriter.
		Logger logger = Logger.getLogger(CommandLineInterface.class);
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		logger.addAppender(appender);
		logger.setLevel(Level.ERROR);
		try {
			// With no config file, nothing is printed to standard output; the error goes only to
			// the log.
			assertEquals("", commandLine("~name value"));
		} finally {
			logger.removeAppender(appender);
		}
		assertTrue(log.toString().contains("Config file name is missing!"));
	}
}
