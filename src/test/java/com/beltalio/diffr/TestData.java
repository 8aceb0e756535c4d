/*
 * Builds the fixtures the tests share. database() fills table T of a named H2 in-memory database
 * and returns its URL. connection() and config() wrap those URLs into the comparison's settings
 * objects, and configFile() writes the same settings as an XML file for the entry points that read
 * files. Recorder turns each listener callback into one string, in call order, so a test can check
 * a whole run with one list comparison.
 */
package com.beltalio.diffr;

import com.beltalio.diffr.business.CellComparisonResult;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RowComparisonResult;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.event.DiffEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-memory H2 databases and a listener that records what a comparison reports.
 */
public class TestData {

	/**
	 * Against RIGHT_ROWS, key 1 is equal on both sides, key 2 differs only in NAME ("b" against
	 * "B"), key 3 exists only here and key 4 only on the right, so one comparison yields one row
	 * of each kind.
	 */
	public static final Object[][] LEFT_ROWS = {{1, "a", 10}, {2, "b", 20}, {3, "c", 30}};
	public static final Object[][] RIGHT_ROWS = {{1, "a", 10}, {2, "B", 20}, {4, "d", 40}};

	/**
	 * Creates table T (ID, NAME, AMOUNT) holding the rows in the named in-memory database and
	 * returns its URL.
	 */
	public static String database(String name, Object[][] rows) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
		// without it the close below would discard table T before the comparison connects with
		// this URL.
		String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		Connection conn = DriverManager.getConnection(url, "sa", "");
		// Dropping first lets a test reuse a database name: each call leaves exactly the given
		// rows, whatever an earlier call stored.
		conn.createStatement().execute("DROP TABLE IF EXISTS T");
		// AMOUNT is DECIMAL(10,2), so an integer 10 is stored and read back as 10.00, which is the
		// text the recorded cells show.
		conn.createStatement().execute("CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20), AMOUNT DECIMAL(10,2))");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO T VALUES (?, ?, ?)");
		for (Object[] row : rows) {
			// Values bind by position, so each row is expected to give ID, NAME and AMOUNT in
			// column order.
			for (int i = 0; i < row.length; i++) {
				ps.setObject(i + 1, row[i]);
			}
			ps.executeUpdate();
		}
		// Closing is possible here because the URL keeps the database open; later code reaches the
		// data only through the returned URL.
		conn.close();
		return url;
	}

	/**
	 * The "sa" login with an empty password matches the one database() connects with.
	 */
	public static ConnectionParam connection(String url) {
		ConnectionParam cp = new ConnectionParam();
		cp.setConnectionString(url);
		cp.setUserName("sa");
		cp.setPassword("");
		return cp;
	}

	/**
	 * The items are compared in the given order, and both sides use the same "sa" login.
	 */
	public static CompareConfig config(String leftUrl, String rightUrl, ComparedItem... items) {
		CompareConfig config = new CompareConfig();
		config.setName("test");
		config.setLeftConnection(connection(leftUrl));
		config.setRightConnection(connection(rightUrl));
		config.setComparedItems(items);
		return config;
	}

	/**
	 * A config file comparing table T on the two databases, with the given handler elements.
	 */
	public static File configFile(File folder, String leftUrl, String rightUrl, String handlers) throws Exception {
		// The file is always named config.xml, so a second call for the same folder overwrites the
		// first.
		File file = new File(folder, "config.xml");
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		// The handlers text goes in unchanged between the connections and the single item. That
		// item gives only left-data for table T with key ID; as in the tests that build configs in
		// code, the right database is still read.
		writer.write("<compare-config name=\"test\">\n"
			+ "<left-connection><connection-string>" + leftUrl + "</connection-string><user-name>sa</user-name><password></password></left-connection>\n"
			+ "<right-connection><connection-string>" + rightUrl + "</connection-string><user-name>sa</user-name><password></password></right-connection>\n"
			+ handlers + "\n<compared-item name=\"T\"><keys>ID</keys><left-data><table-name>T</table-name></left-data></compared-item>\n"
			+ "</compare-config>\n");
		writer.close();
		return file;
	}

	/**
	 * Records each callback as one line, rows as "kind keys cells" with cells as
	 * name:type:left|right.
	 */
	public static class Recorder implements DiffEventListener {
		/**
		 * Public and appended in callback order, so tests compare it directly or search it with
		 * contains().
		 */
		public List<String> events = new ArrayList<String>();

		/**
		 * Produces e.g. "differ {ID=2} NAME:2:b|B AMOUNT:1:20.00|20.00": the key map in
		 * Map.toString form, then one name:type:left|right group per cell of getDiffItems(). A
		 * null value prints as "null".
		 */
		private void row(String kind, Map<String, Object> keyMap, RowComparisonResult result) {
			StringBuilder sb = new StringBuilder(kind + " " + keyMap);
			for (CellComparisonResult cell : result.getDiffItems()) {
				sb.append(" ").append(cell.getFieldName()).append(":").append(cell.getType()).append(":")
					.append(cell.getLeftValue()).append("|").append(cell.getRightValue());
			}
			events.add(sb.toString());
		}
		public void beginProcess(CompareConfig config) { events.add("beginProcess"); }
		/**
		 * Only endProcess records the cancelled flag; endSprint records plain "endSprint" either
		 * way, and the expected lists in DiffManagerTest depend on that.
		 */
		public void endProcess(CompareConfig config, boolean cancelled) { events.add(cancelled ? "endProcess cancelled" : "endProcess"); }
		public void beginSprint(CompareConfig config) { events.add("beginSprint"); }
		public void endSprint(CompareConfig config, boolean cancelled) { events.add("endSprint"); }
		public void beginDiff(ConnectionParam l, ConnectionParam r, ComparedItem item) { events.add("beginDiff " + item.getName()); }
		public void endDiff(ConnectionParam l, ConnectionParam r, ComparedItem item) { events.add("endDiff " + item.getName()); }
		public void onlyInLeft(Map<String, Object> keyMap, RowComparisonResult r) { row("left", keyMap, r); }
		public void onlyInRight(Map<String, Object> keyMap, RowComparisonResult r) { row("right", keyMap, r); }
		public void differenceFound(Map<String, Object> keyMap, RowComparisonResult r) { row("differ", keyMap, r); }
		public void matched(Map<String, Object> keyMap, RowComparisonResult r) { row("matched", keyMap, r); }
		/**
		 * Only the error code is kept, such as "error DB-ERR", so tests match on codes and not on
		 * message text.
		 */
		public void errorOccurred(ProcessingException e) { events.add("error " + e.getCode()); }
		public void fatalErrorOccured(ProcessingException e) { events.add("fatal " + e.getCode()); }
		public void init(InitParam[] params) { }
		public List<ValidationMessage> doSanityCheck() { return null; }
	}
}
