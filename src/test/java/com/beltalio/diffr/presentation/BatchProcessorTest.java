package com.beltalio.diffr.presentation;

import static org.junit.Assert.assertTrue;

import com.beltalio.diffr.TestData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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

		String tab = read("DLMR_tab.html");
		assertTrue(tab, tab.contains("<td class=\"datadiffleft\">b</td>") && tab.endsWith("</html>"));
		String html = read("html.html");
		assertTrue(html, html.contains("Difference - mismatch") && html.endsWith("</html>"));
		String tabular = read("tabular.html");
		assertTrue(tabular, tabular.contains("Found Differences") && tabular.endsWith("</html>"));
	}
}
