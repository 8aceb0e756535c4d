/*
 * Runs DiffManager against two H2 databases built once per class and records every listener
 * callback with TestData.Recorder. The tests assert the order of begin and end events and how rows
 * and cells are classified. They also cover engine options, columns present on one side only, item
 * errors that let the run go on, cancelling, fatal failures of a pass, output handlers across
 * repeated runs, input sets read from a CSV file, and loading a JDBC driver from a library jar.
 */
package com.beltalio.diffr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltalio.diffr.TestData;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.DiffEngineConfig;
import com.beltalio.diffr.business.RelationalData;

import com.beltalio.common.util.ClassPathAgent;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.OutputHandler;
import com.beltalio.diffr.event.SysOutListener;
import com.beltalio.diffr.presentation.CsvFileInputSetProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffManagerTest {

	private static String left, right;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void databases() throws Exception {
		left = TestData.database("dmLeft", TestData.LEFT_ROWS);
		right = TestData.database("dmRight", TestData.RIGHT_ROWS);
	}

	/**
	 * Either argument may be null; the tests give a table name, an SQL query, or neither.
	 */
	private static RelationalData data(String table, String sql) {
		RelationalData rd = new RelationalData();
		rd.setTableName(table);
		rd.setSql(sql);
		return rd;
	}

	private static ComparedItem item(String name, RelationalData leftData, RelationalData rightData) {
		ComparedItem item = new ComparedItem();
		item.setName(name);
		item.setKeys("ID");
		item.setLeftRelData(leftData);
		item.setRightRelData(rightData);
		return item;
	}

	private static List<String> run(CompareConfig config) {
		TestData.Recorder recorder = new TestData.Recorder();
		// null is passed as the second constructor argument; the runs below complete with it.
		DiffManager manager = new DiffManager(config, null);
		manager.addListener(recorder);
		manager.run();
		return recorder.events;
	}

	@Test
	public void reportsMatchedDifferingAndOneSidedRows() {
		List<String> events = run(TestData.config(left, right, item("T", data("T", null), null)));
		// In these expected lines, matching cells carry type 1, the NAME cell that differs carries
		// 2, and the cells of one-sided rows carry 3 on the left and 4 on the right, with the
		// missing side printed as null.
		assertEquals(Arrays.asList("beginProcess", "beginSprint", "beginDiff T",
				"matched {ID=1} NAME:1:a|a AMOUNT:1:10.00|10.00",
				"differ {ID=2} NAME:2:b|B AMOUNT:1:20.00|20.00",
				"left {ID=3} NAME:3:c|null AMOUNT:3:30.00|null",
				"right {ID=4} NAME:4:null|d AMOUNT:4:null|40.00",
				"endDiff T", "endSprint", "endProcess"), events);
	}

	@Test
	public void optionsTrimIgnoreCaseAndCompareNumbersAsDouble() throws Exception {
		// This database holds only ID 2, with NAME padded and in upper case.
		String trimmed = TestData.database("dmTrimmed", new Object[][] {{2, " B ", 20}});
		CompareConfig config = TestData.config(left, trimmed, item("T", data("T", null),
				data(null, "SELECT ID, NAME, CAST(AMOUNT AS INT) AS AMOUNT FROM T ORDER BY ID")));
		DiffEngineConfig options = new DiffEngineConfig();
		options.setTrimStrings(true);
		options.setIgnoreCase(true);
		options.setConvertNumbersToDouble(true);
		config.setDiffEngineConfig(options);
		// Worked example: with trimming and ignore-case, " B " equals "b", and with the double
		// conversion 20.00 equals 20, so both cells get type 1 and the row is matched. The
		// recorded values keep their original text, spaces included.
		assertTrue(run(config).contains("matched {ID=2} NAME:1:b| B  AMOUNT:1:20.00|20"));

		config.setDiffEngineConfig(new DiffEngineConfig());
		// With default options, the same row differs in both cells.
		assertTrue(run(config).contains("differ {ID=2} NAME:2:b| B  AMOUNT:2:20.00|20"));
	}

	@Test
	public void columnsOnOneSideAreReported() {
		// The left side selects only NAME and the right side only AMOUNT.
		List<String> events = run(TestData.config(left, right, item("T", data(null, "SELECT ID, NAME FROM T ORDER BY ID"),
				data(null, "SELECT ID, AMOUNT FROM T ORDER BY ID"))));
		// Types 5 and 6 appear on these cells. A column missing on one side prints as an empty
		// value, while a missing row prints null.
		assertTrue(events.contains("differ {ID=1} NAME:5:a| AMOUNT:6:|10.00"));
		assertTrue(events.contains("left {ID=3} NAME:5:c|null AMOUNT:6:|null"));
	}

	@Test
	public void itemErrorsAreReportedAndTheRunGoesOn() {
		// The item error is recorded between beginDiff and endDiff, and the normal end events
		// still follow.
		assertEquals(Arrays.asList("beginProcess", "beginSprint", "beginDiff bad", "error DB-ERR", "endDiff bad",
				"endSprint", "endProcess"), run(TestData.config(left, right, item("bad", data("NO_SUCH_TABLE", null), null))));
		// An item with neither a table nor SQL gives INV-INPUT; a query naming an unknown column
		// gives DB-ERR.
		assertTrue(run(TestData.config(left, right, item("empty", data(null, null), null))).contains("error INV-INPUT"));
		assertTrue(run(TestData.config(left, right, item("sql", data(null, "SELECT NOPE FROM T"), null))).contains("error DB-ERR"));
	}

	@Test
	public void onlyOneItemIsComparedPerPass() {
		// With two items, only the first is compared; after endSprint a FATAL error is reported,
		// then endProcess.
		List<String> events = run(TestData.config(left, right, item("first", data("T", null), null),
				item("second", data("T", null), null)));
		assertTrue(events.contains("endDiff first"));
		assertTrue(!events.contains("beginDiff second"));
		assertEquals(Arrays.asList("endSprint", "fatal FATAL", "endProcess"), events.subList(events.size() - 3, events.size()));
	}

	@Test
	public void cancelStopsBetweenRows() {
		CompareConfig config = TestData.config(left, right, item("T", data("T", null), null));
		final DiffManager manager = new DiffManager(config, null);
		// This override replaces Recorder's beginDiff, so "beginDiff T" is not recorded. After
		// cancel, no row events appear, endDiff and endSprint are still reported, and endProcess
		// reports the cancellation.
		TestData.Recorder recorder = new TestData.Recorder() {
			public void beginDiff(ConnectionParam l, ConnectionParam r, ComparedItem item) {
				manager.cancel();
			}
		};
		manager.addListener(recorder);
		manager.run();
		assertEquals(Arrays.asList("beginProcess", "beginSprint", "endDiff T", "endSprint", "endProcess cancelled"), recorder.events);
	}

	@Test
	public void connectionsAreClosedWhenAPassFails() throws Exception {
		String failing = TestData.database("dmFailing", TestData.LEFT_ROWS);
		List<String> events = run(TestData.config(failing, right, item("T", data("T", null),
				data(null, "SELECT CAST(ID AS VARCHAR) AS ID, NAME, AMOUNT FROM T ORDER BY ID"))));
		assertEquals("fatal FATAL", events.get(events.size() - 1));
		// Counting sessions from one new connection gives 1 only if every connection the run
		// opened to this database was closed, even though the pass failed.
		Connection conn = DriverManager.getConnection(failing, "sa", "");
		ResultSet sessions = conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		sessions.next();
		assertEquals(1, sessions.getInt(1));
		conn.close();
	}

	@Test
	public void aSecondRunReportsOnceToEachOutputHandler() {
		OutputHandler handler = new OutputHandler();
		handler.setClassName(SysOutListener.class.getName());
		handler.setInitParams(new InitParam[0]);
		CompareConfig config = TestData.config(left, right, item("T", data("T", null), null));
		config.setOutputHandlers(new OutputHandler[] {handler});
		DiffManager manager = new DiffManager(config, null);
		// The first run prints to the real standard output; only the second run is captured.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			manager.run();
			System.setOut(new PrintStream(bytes, true));
			manager.run();
		} finally {
			System.setOut(out);
		}
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// equals the number of matches even when the text ends with one. Exactly one match means
		// the second run did not add the handler a second time.
		assertEquals(1, bytes.toString().split("Comparing T\\.\\.\\.", -1).length - 1);
	}

	private List<String> runWithCsv(String csvName, String... lines) throws Exception {
		File csv = new File(folder.getRoot(), csvName);
		// With no lines, no file is written, so the input handler points at a missing file.
		if (lines.length > 0) {
			FileWriter writer = new FileWriter(csv);
			for (String line : lines) {
				writer.write(line + "\n");
			}
			writer.close();
		}
		InitParam fileName = new InitParam();
		fileName.setName("fileName");
		fileName.setValue(csv.getPath());
		// The input handler is held as an OutputHandler that names CsvFileInputSetProvider.
		OutputHandler inputHandler = new OutputHandler();
		inputHandler.setClassName(CsvFileInputSetProvider.class.getName());
		inputHandler.setInitParams(new InitParam[] {fileName});
		CompareConfig config = TestData.config(left, right, item("T", data("T", null), null));
		config.setInputHandler(inputHandler);
		return run(config);
	}

	@Test
	public void oneInputSetIsComparedPerRun() throws Exception {
		List<String> events = runWithCsv("one.csv", "id", "1");
		// lastIndexOf + 1 - indexOf equals 1 only when "beginSprint" occurs once. Here the CSV has
		// a header "id" and one data row.
		assertEquals(1, events.lastIndexOf("beginSprint") + 1 - events.indexOf("beginSprint"));
		assertTrue(!events.contains("fatal FATAL"));

		events = runWithCsv("two.csv", "id", "1", "2");
		// Two data rows still give a single pass, which ends with a FATAL error after endSprint.
		assertEquals(1, events.lastIndexOf("beginSprint") + 1 - events.indexOf("beginSprint"));
		assertEquals(Arrays.asList("endSprint", "fatal FATAL", "endProcess"), events.subList(events.size() - 3, events.size()));

		// A missing CSV gives a FATAL error and no other event, not even beginProcess.
		assertEquals(Arrays.asList("fatal FATAL"), runWithCsv("missing.csv"));
	}

	@Test
	public void libraryJarsAreAddedToTheClassPathThroughTheAgent() throws Exception {
		String driver = "org.hsqldb.jdbc.JDBCDriver";
		try {
			// The driver has to be absent from the test class path; if it loads, the
			// AssertionError fails the test.
			Class.forName(driver);
			throw new AssertionError(driver + " must not be on the test class path");
		} catch (ClassNotFoundException e) {
			// as expected
		}
		CompareConfig config = TestData.config(left, right, item("T", data("T", null), null));
		config.setLibraryJars(new String[] {new File("target/test-driver/hsqldb.jar").getAbsolutePath()});
		config.setJdbcDriverClasses(new String[] {driver});
		// Before the agent is installed, the same jar and driver settings give a LIB-ERR item
		// error.
		assertTrue(run(config).contains("error LIB-ERR"));

		// After ClassPathAgent receives ByteBuddy's instrumentation, the run has no error and the
		// driver class belongs to the system class loader. The jar therefore stays on the system
		// class path for the rest of this JVM.
		ClassPathAgent.agentmain(null, ByteBuddyAgent.install());
		List<String> events = run(config);
		assertTrue(events.toString(), !events.toString().contains("error"));
		assertEquals(ClassLoader.getSystemClassLoader(), Class.forName(driver).getClassLoader());
	}
}
