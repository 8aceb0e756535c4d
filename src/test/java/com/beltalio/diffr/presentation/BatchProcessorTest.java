/*
 * Runs the batch entry point on a config file and a DiffManager on a config built in code. The
 * first test checks that each output handler named in the config is created from its class name,
 * receives its fileName init parameter and leaves a complete HTML report. The second checks that
 * the tabular report escapes text taken from the item: its name and its SQL.
 */
package com.beltalio.diffr.presentation;

import static org.junit.Assert.assertTrue;

import com.beltalio.diffr.TestData;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.OutputHandler;
import com.beltalio.diffr.business.RelationalData;
import com.beltalio.diffr.event.TabularHtmlOutListener;
import com.beltalio.diffr.service.DiffManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds an output-handler element for a class in the event package, with fileName pointing
	 * into the temporary folder.
	 */
	private String handler(String listener, String fileName) {
		return "<output-handler class-name=\"com.beltalio.diffr.event." + listener + "\"><init-param name=\"fileName\" value=\""
			+ new File(folder.getRoot(), fileName).getPath() + "\"/></output-handler>";
	}

	private String read(String fileName) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), fileName).toPath()), "UTF-8");
	}

	@Test
	public void writesTheReportsOfTheConfigsOutputHandlers() throws Exception {
		File config = TestData.configFile(folder.getRoot(), TestData.database("batchLeft", TestData.LEFT_ROWS),
			TestData.database("batchRight", TestData.RIGHT_ROWS),
			handler("TabHtmlOutListener", "tab.html") + handler("HtmlOutListener", "html.html")
				+ handler("TabularHtmlOutListener", "tabular.html"));
		BatchProcessor.main(new String[] {config.getPath()});

		// TabHtmlOutListener was given tab.html, but its report is expected under the name
		// DLMR_tab.html.
		String tab = read("DLMR_tab.html");
		// These reports are expected to end with "</html>" with no trailing newline.
		assertTrue(tab, tab.contains("<td class=\"datadiffleft\">b</td>") && tab.endsWith("</html>"));
		String html = read("html.html");
		assertTrue(html, html.contains("Difference - mismatch") && html.endsWith("</html>"));
		String tabular = read("tabular.html");
		assertTrue(tabular, tabular.contains("Found Differences") && tabular.endsWith("</html>"));
	}

	@Test
	public void theTabularReportEscapesTheItemsText() throws Exception {
		RelationalData rd = new RelationalData();
		// Both the "<" in this SQL and the "<1>" in the item name must appear escaped in the
		// report.
		rd.setSql("SELECT ID, NAME FROM T WHERE ID < 3 ORDER BY ID");
		ComparedItem item = new ComparedItem();
		item.setName("T<1>");
		item.setKeys("ID");
		item.setLeftRelData(rd);
		CompareConfig config = TestData.config(TestData.database("tabularLeft", TestData.LEFT_ROWS),
			TestData.database("tabularRight", TestData.RIGHT_ROWS), item);
		InitParam fileName = new InitParam();
		fileName.setName("fileName");
		fileName.setValue(new File(folder.getRoot(), "tabular.html").getPath());
		OutputHandler handler = new OutputHandler();
		handler.setClassName(TabularHtmlOutListener.class.getName());
		handler.setInitParams(new InitParam[] {fileName});
		config.setOutputHandlers(new OutputHandler[] {handler});
		// The handler comes only from the config's output handlers; no listener is added directly,
		// and null is passed as the second argument.
		new DiffManager(config, null).run();

		String tabular = read("tabular.html");
		assertTrue(tabular, tabular.contains("Compared Item: T&lt;1&gt;") && tabular.contains("WHERE ID &lt; 3")
			&& tabular.contains("<td>T&lt;1&gt;</td>"));
	}
}
