/*
 * Runs DiffManager with a VelocityHtmlListener attached and reads the HTML file it writes. The
 * tests check that the item name is HTML-escaped, that differing cells carry the left and right
 * style classes, that the totals count one row of each kind, and that a stylesheet is unpacked
 * into a resources folder beside the report. They also check that an unusable report file, a
 * failing pass and an item error are handled as described. A report is read only once its text
 * ends with "</html>\n"; the 30 second test timeouts bound that wait.
 */
package com.beltalio.diffr.ohs.velohtml;

import static org.junit.Assert.assertTrue;

import com.beltalio.diffr.TestData;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.RelationalData;
import com.beltalio.diffr.business.Variable;
import com.beltalio.diffr.presentation.SingleVariableSetProvider;
import com.beltalio.diffr.service.DiffManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelocityHtmlListenerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static ComparedItem item(String table) {
		RelationalData rd = new RelationalData();
		rd.setTableName(table);
		ComparedItem item = new ComparedItem();
		// The "<1>" in the name makes the report escape it, which the tests check as "T&lt;1&gt;".
		item.setName(table + "<1>");
		item.setKeys("ID");
		item.setLeftRelData(rd);
		return item;
	}

	/**
	 * Runs the item on the two databases with the listener joined as the runner screen joins it.
	 */
	private void run(ComparedItem item, String fileName) throws Exception {
		// The database names are fixed, so each test rebuilds the same two tables; database()
		// drops T first.
		DiffManager manager = new DiffManager(TestData.config(TestData.database("veloLeft", TestData.LEFT_ROWS),
			TestData.database("veloRight", TestData.RIGHT_ROWS), item), new Variable[0]);

		VelocityHtmlListener listener = new VelocityHtmlListener();
		InitParam param = new InitParam();
		param.setName("fileName");
		param.setValue(fileName);
		// init receives fileName before the listener is added to the manager. The listener is
		// added directly, not through the config's output handlers.
		listener.init(new InitParam[] {param});
		manager.addListener(listener);
		SingleVariableSetProvider provider = new SingleVariableSetProvider();
		provider.setVariables(new Variable[0]);
		manager.setVariableSetProvider(provider);
		manager.run();
	}

	/**
	 * Runs the item and returns the finished report.
	 */
	private String report(ComparedItem item, File report) throws Exception {
		run(item, report.getPath());
		String html = "";
		// A missing report reads as empty, so polling continues until the file exists and ends
		// with the closing tag; if it never does, the test timeout fails the test.
		while (!html.endsWith("</html>\n")) {
			Thread.sleep(50);
			html = report.exists() ? read(report) : "";
		}
		return html;
	}

	@Test(timeout = 30000)
	public void writesTheReportAndUnpacksItsStylesheet() throws Exception {
		String html = report(item("T"), new File(folder.getRoot(), "report.html"));
		assertTrue(html, html.contains("Compared Item: T&lt;1&gt;"));
		// Row ID 2 differs in NAME ("b" against "B") while AMOUNT 20.00 matches, so the left row
		// ends with a matched AMOUNT cell and the right row starts with B in the datadiffright
		// class.
		assertTrue(html, html.contains("<td class=\"datadiffleft\">b</td><td class=\"datamatched\">20.00</td></tr>\n"
			+ "<tr><td class=\"datadiffright\">B</td>"));
		assertTrue(html, html.contains("Matched=1; Differed=1; Only in Left=1; Only in Right=1"));
		// The stylesheet lands in resources/diffr.css next to the report, within the temporary
		// folder.
		assertTrue(read(new File(folder.getRoot(), "resources/diffr.css")).contains(".datadiffleft"));
	}

	@Test(timeout = 30000)
	public void unpacksTheStylesheetBesideAReportNamedWithoutAFolder() throws Exception {
		// A relative name with no folder puts the report, and so resources/diffr.css, under the
		// working directory. The finally block removes both files and the folder so the working
		// directory is left clean.
		File report = new File("velocity-test-report.html");
		File css = new File("resources/diffr.css");
		try {
			report(item("T"), report);
			assertTrue(css.isFile());
		} finally {
			report.delete();
			css.delete();
			css.getParentFile().delete();
		}
	}

	@Test(timeout = 30000)
	public void aReportThatCannotBeOpenedDoesNotStopTheRun() throws Exception {
		// A folder named report.html cannot be opened as a file; the test only requires run() to
		// return without throwing.
		run(item("T"), folder.newFolder("report.html").getPath());
	}

	@Test(timeout = 30000)
	public void aPassThatFailsEndsTheReportWithTheError() throws Exception {
		ComparedItem item = item("T");
		RelationalData textKeys = new RelationalData();
		// The right side reads ID as VARCHAR while the left ID is INT. Per the expected text, the
		// pass ends with a FATAL error that the report still records before it closes.
		textKeys.setSql("SELECT CAST(ID AS VARCHAR) AS ID, NAME, AMOUNT FROM T ORDER BY ID");
		item.setRightRelData(textKeys);
		String html = report(item, new File(folder.getRoot(), "failed.html"));
		assertTrue(html, html.contains("Error Occurred: FATAL::"));
	}

	@Test(timeout = 30000)
	public void reportsAnItemError() throws Exception {
		// A missing table makes the item fail with DB-ERR, shown as a message and as an error row
		// spanning four columns.
		String html = report(item("NO_SUCH_TABLE"), new File(folder.getRoot(), "error.html"));
		assertTrue(html, html.contains("Error Occurred: DB-ERR:: SQLException while trying to set sql"));
		assertTrue(html, html.contains("<td colspan=\"4\" class=\"error\">Error Occurred</td>"));
	}
}
