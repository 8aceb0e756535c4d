/*
 * Writes one HTML report of a comparison run by reacting to diff events. beginProcess opens the
 * file named by init's "fileName" parameter or by setHtmlFileName, inlines a stylesheet from the
 * classpath into the head and writes an inputs table. Each compared item is then bracketed by
 * beginDiff and endDiff; between them the row callbacks count matches and buffer only-in-left,
 * only-in-right and differing rows, which endDiff renders with an item summary and records in a
 * shared SprintSummary. endProcess writes the overall summary, closes the markup and closes the
 * writer. Row callbacks before beginDiff, or endDiff before beginProcess, reach null fields, and
 * IOExceptions are logged rather than rethrown.
 */
package com.beltalio.diffr.event;

import com.beltalio.diffr.business.CellComparisonResult;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RowComparisonResult;
import com.beltalio.diffr.business.SprintSummary;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.business.Variable;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class generates a self-contained html fie containing difference details with general summary.
 */
public class TabularHtmlOutListener implements DiffEventListener {

	/**
	 * Opened by beginProcess with FileWriter(String), which replaces any existing file of that
	 * name and encodes with the platform default charset.
	 */
	private String htmlFileName=null;
	/**
	 * Null until beginProcess opens the file. If opening fails it keeps its earlier value, and the
	 * writing callbacks skip their output while it is null.
	 */
	FileWriter writer=null;

	/**
	 * Per-item counters, reset in beginDiff, raised by the row callbacks, then copied into
	 * diffSummary and printed by buildDiffSummaryHtmlf in endDiff.
	 */
	int matched=0;
	int differred=0;
	int onlyInLeft=0;
	int onlyInRight=0;
	/**
	 * Created fresh in each beginProcess, gains one entry per endDiff call, and is iterated by
	 * endProcess for the overall table.
	 */
	SprintSummary diffSummary=null;
	/**
	 * Set by the errorOccurred callback, cleared in beginDiff, and passed to diffSummary with the
	 * item's counts.
	 */
	boolean errorOccurred=false;

	private static final Logger LOGGER = Logger.getLogger(TabularHtmlOutListener.class);
	/**
	 * When true, the only-in tables get one extra column per cell result of the first buffered
	 * row, filled with that side's values.
	 */
	boolean showFieldsWhenMissingOther=false;
	/**
	 * Rows are buffered until endDiff because each table's heading row is built from the first
	 * row's key names.
	 */
	List<KeyMapDiffItemPair> onlyInLeftList;
	List<KeyMapDiffItemPair> onlyInRightList;
	List<KeyMapDiffItemPair> differedList;

	@Override
	public void init(InitParam[] params) {

		// A later parameter named fileName, compared without case, overrides an earlier one; with
		// none, htmlFileName keeps its value.
		for (InitParam p : params) {
			if (p.getName().equalsIgnoreCase("fileName")) {
				this.htmlFileName=p.getValue();
			}
		}
	}

	@Override
	public void beginDiff(ConnectionParam leftConnection,
			ConnectionParam rightConnection, ComparedItem comparedItem) {
		try {
			// Resetting here keeps one item's counts and rows out of the next item's tables and
			// summary.
			matched=0;
			differred=0;
			onlyInLeft=0;
			onlyInRight=0;
			errorOccurred=false;

			this.onlyInLeftList = new ArrayList<KeyMapDiffItemPair>();
			this.onlyInRightList = new ArrayList<KeyMapDiffItemPair>();
			this.differedList = new ArrayList<KeyMapDiffItemPair>();
			// The item's header rows go out at once, so error rows written by errorOccurred during
			// this item land below them and above the result tables from endDiff.
			if (writer!=null)
				writer.write(buildComparedItemHtmlf(comparedItem) );
		} catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	@Override
	public void beginProcess(CompareConfig config) {
		try {
			this.diffSummary = new SprintSummary();
			writer = new FileWriter(htmlFileName);
			writer.write("<html>\n<head>\n");
			// The stylesheet is copied into the head unchanged, so the report needs no external
			// file to display.
			Reader reader = new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream("resources/htmloutstyles.css"));
			try {
				// read returns -1 at the end of the stream, which ends the loop. A 2500-character
				// stylesheet is copied as 1000, 1000 and 500 characters.
				char[] carr = new char[1000];
				for (int  count =reader.read(carr);count>0;count = reader.read(carr)) {
					writer.write(carr, 0, count);
				}
				writer.write("</head>\n");
			} finally {
				// The reader is closed also when an IOException is thrown while copying.
				reader.close();
			}
			// The outer three-column table opened here stays open until endProcess; every later
			// write adds rows to it.
			StringBuffer sb = new StringBuffer();
			sb.append("<body>\n").append("<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n");
			sb.append("<tr align=\"center\">\n").append("<td colspan=\"3\" class=\"head1\">Comparision Result</td>\n").append("</tr>\n");
			sb.append("<tr>\n").append("<td colspan=\"3\" class=\"head2\">Inputs</td>\n").append("</tr>\n");
				sb.append("<tr>\n").append("<td width=\"20%\"></td>\n")
								.append("<td width=\"40%\" class=\"colHeading\">Left Connection String</td>\n")
								.append("<td width=\"40%\" class=\"colHeading\">Right Connection String</td>\n")
								.append("</tr>\n");
			// Connection strings, labels and values in this header are escaped like the key and
			// field values further down.
			sb.append("<tr>\n").append("<td></td>\n")
							.append("<td>"+escapeHtml(config.getLeftConnection().getConnectionString())+"</td>\n")
							.append("<td>"+escapeHtml(config.getRightConnection().getConnectionString())+"</td>\n")
							.append("</tr>\n");
			sb.append("<tr>\n").append("<td></td>\n")
							.append("<td style=\"text-align: center;\" class=\"head3\" colspan=\"2\">Variables</td>\n")
							.append("</tr>\n");
			sb.append("<tr>\n").append("<td></td>\n")
							.append("<td class=\"colHeading\">Name</td>\n")
							.append("<td class=\"colHeading\">Value</td>\n")
							.append("</tr>\n");
				if (config.getGlobalVariables()!=null) {
					for (Variable v :config.getGlobalVariables()) {
						sb.append("<tr>\n").append("<td></td>\n")
									.append("<td>"+escapeHtml(v.getUiLabel())+"</td>\n");
						// Only a data type exactly equal to "password" is masked, and the fixed
						// run of asterisks hides both the value and its length.
						if ("password".equals(v.getDataType())) {
							sb.append("<td>**************</td>\n");
						} else {
							sb.append("<td>"+escapeHtml(v.getValue())+"</td>\n");
						}
						sb.append("</tr>\n");
					}
				}
				// Sprint variables follow the global ones in the same Name/Value table, masked the
				// same way.
				if (config.getSprintVariables()!=null) {
					for (Variable v :config.getSprintVariables()) {
						sb.append("<tr>\n").append("<td></td>\n")
									.append("<td>"+escapeHtml(v.getUiLabel())+"</td>\n");
						if ("password".equals(v.getDataType())) {
							sb.append("<td>**************</td>\n");
						} else {
							sb.append("<td>"+escapeHtml(v.getValue())+"</td>\n");
						}
						sb.append("</tr>\n");
					}
				}
			sb.append("<tr>\n").append("<td colspan=\"3\" style=\"font-size: 16pt;background-color: #b4f0b4;\">Outputs</td>\n").append("</tr>\n");
			// The whole header is built in memory and written in a single call.
			writer.write(sb.toString());
		} catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	@Override
	public void differenceFound(Map<String, Object> keyMap,
			RowComparisonResult rowComparisonResult) {
		// The passed map and list are stored without copying and read only later, in endDiff.
		this.differred ++;
		this.differedList.add(new KeyMapDiffItemPair(keyMap, rowComparisonResult.getDiffItems()));
	}

	@Override
	public void endDiff(ConnectionParam leftConnection,
			ConnectionParam rightConnection, ComparedItem comparedItem) {
		// The counts are recorded before rendering, so the summary still gets them when writer is
		// null.
		diffSummary.add(comparedItem.getName(), errorOccurred, matched, differred, onlyInLeft, onlyInRight);
		StringBuffer sb = new StringBuffer();
		// The first buffered row supplies the column headings, so later rows line up only if their
		// key maps hold the same keys in the same iteration order.
		if (this.onlyInLeftList!=null && this.onlyInLeftList.size()>0) {
			sb.append("<tr>\n").append("<td class=\"head5\" colspan=\"3\">Found Only in Left</td>\n").append("</tr>\n");
			sb.append("<tr><td colspan=\"3\">\n").append("<table cellspacing=\"1\">");
			sb.append("<tr>").append(buildKeyNameHtmlf(this.onlyInLeftList.get(0).keyMap));
			if (showFieldsWhenMissingOther) {
				sb.append(buildFieldNameHtmlf(this.onlyInLeftList.get(0).getDiffItems()));
			}
			sb.append("</tr>");
			for(KeyMapDiffItemPair pair : this.onlyInLeftList) {
				// A rowspan of 1 is used because each only-in row fills exactly one table row.
				sb.append("<tr>").append(buildKeyValueHtmlf(pair.keyMap,1));
				if (showFieldsWhenMissingOther) {
					sb.append(buildLeftOnlyFieldValueHtmlf(pair.getDiffItems()));
				}
				sb.append("</tr>");
			}
			sb.append("</table></td></tr>");
		}
		if (this.onlyInRightList!=null && this.onlyInRightList.size()>0) {
			sb.append("<tr>\n").append("<td class=\"head5\" colspan=\"3\">Found Only in Right</td>\n").append("</tr>\n");
			sb.append("<tr><td colspan=\"3\">\n").append("<table cellspacing=\"1\">");
			sb.append("<tr>").append(buildKeyNameHtmlf(this.onlyInRightList.get(0).keyMap));
			if (showFieldsWhenMissingOther) {
				sb.append(buildFieldNameHtmlf(this.onlyInRightList.get(0).getDiffItems()));
			}
			sb.append("</tr>");
			for(KeyMapDiffItemPair pair : this.onlyInRightList) {
				sb.append("<tr>").append(buildKeyValueHtmlf(pair.keyMap,1));
				if (showFieldsWhenMissingOther) {
					sb.append(buildRightOnlyFieldValueHtmlf(pair.getDiffItems()));
				}
				sb.append("</tr>");
			}
			sb.append("</table></td></tr>");
		}
		if (this.differedList!=null && this.differedList.size()>0) {
			sb.append("<tr>\n").append("<td class=\"head5\" colspan=\"3\">Found Differences</td>\n").append("</tr>\n");
			sb.append("<tr><td colspan=\"3\">\n").append("<table cellspacing=\"1\">");
			// The Keys heading spans as many columns as the first row has keys; Differences spans
			// the field name, left and right columns.
			sb.append("<tr><td colspan=\"").append(differedList.get(0).keyMap.size()).append("\" class=\"colHeading\" align=\"center\">Keys</td>")
				.append("<td colspan=\"3\" class=\"colHeading\" align=\"center\">Differences</td></tr>\n");
			sb.append("<tr>").append(buildKeyNameHtmlf(this.differedList.get(0).keyMap))
				.append("<td class=\"colHeading\">Field Name</td><td class=\"colHeading\">Left Value</td><td class=\"colHeading\">Right Value</td>").append("</tr>\n");
			for(KeyMapDiffItemPair pair : this.differedList) {
				sb.append("<tr>");
				// Key cells span one table row per cell result. For a row with 3 differing fields
				// they get rowspan 3; buildDiffHtmlf puts the first field in this row and opens a
				// new row for each of the other two.
				sb.append(buildKeyValueHtmlf(pair.keyMap,pair.cellComparisonResults.size())).append(buildDiffHtmlf(pair.getDiffItems()));
				sb.append("</tr>\n");
			}
			sb.append("</table></td></tr>");
		}
		// The item summary uses the counters as they stand after all row callbacks of this item.
		sb.append("<tr>\n").append("<td class=\"head4\">Item Summary</td>\n").append("<td>").append(buildDiffSummaryHtmlf()).append("</td><td></td>").append("</tr>\n");
		try {
			// With no open writer, the markup built above is dropped.
			if (writer!=null)
				writer.write(sb.toString());
		} catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	@Override
	public void beginSprint(CompareConfig config) {
	}

	@Override
	public void endProcess(CompareConfig config, boolean cancelled) {
		try {
			// Nothing is written when the file was never opened.
			if (writer!=null) {
				StringBuffer sb = new StringBuffer();
				sb.append("<tr align=\"center\">")
						.append("<td colspan=\"2\" class=\"head1\">Overall Summary</td><td></td></tr>");
				// A cancelled run adds a notice row above the summary table.
				if (cancelled) {
					sb.append("<tr>").append("<td colspan=\"2\" class=\"error\" align=\"center\">").append("Operation Cancelled").append("</td><td></td></tr>");
				}
				sb.append("<tr>").append("<td colspan=\"2\">")
										.append("<table width=\"100%\" border=\"0\" bgcolor=\"#b4f0b4\" cellspacing=\"1\">")
											.append("<tr><td class=\"colHeading\">Item</td><td class=\"colHeading\">Matched</td>")
												.append("<td class=\"colHeading\">Differed</td>").append("<td class=\"colHeading\">Only In Left</td>")
												.append("<td class=\"colHeading\">Only In Right</td></tr>");
				// One row for each entry diffSummary yields, that is one per endDiff call since
				// beginProcess.
				for (SprintSummary.ItemDiffSummary item : diffSummary) {
					sb.append("<tr>")
							.append("<td>").append(escapeHtml(item.getName())).append("</td>")
							.append("<td>").append(item.getMatched()).append("</td>")
							.append("<td>").append(item.getDifferred()).append("</td>")
							.append("<td>").append(item.getOnlyInLeft()).append("</td>")
							.append("<td>").append(item.getOnlyInRight()).append("</td>")
							.append("</tr>");
				}
				sb.append("</table>").append("</td><td></td></tr>");
				// Closes the outer table opened in beginProcess and ends the document.
				sb.append("</table>\n</body>\n</html>");
				try {
					writer.write(sb.toString());
				} finally {
					// The file is complete only after this call, and the writer is not reset to
					// null. It is closed even when the write above throws.
					writer.close();
				}
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	@Override
	public void onlyInLeft(Map<String, Object> keyMap,
			RowComparisonResult rowComparisonResult) {
		// Only-in-left rows are always buffered; their field values are written only when
		// showFieldsWhenMissingOther is set.
		this.onlyInLeft ++;
		this.onlyInLeftList.add(new KeyMapDiffItemPair(keyMap, rowComparisonResult.getDiffItems()));
	}

	@Override
	public void onlyInRight(Map<String, Object> keyMap,
			RowComparisonResult rowComparisonResult) {
		this.onlyInRight ++;
		// Mirrors onlyInLeft for rows present only on the right side.
		this.onlyInRightList.add(new KeyMapDiffItemPair(keyMap, rowComparisonResult.getDiffItems()));
	}

	@Override
	public void endSprint(CompareConfig config, boolean cancelled) {
	}


	/**
	 * Builds a heading row with the diffType label and two column titles, then one row per key
	 * holding its name and value. diffType is inserted as given, while keys and values are
	 * escaped.
	 */
	private String buildKeysHtmlf(String diffType, Map<String, Object> keyMap) {
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>\n").append("<td class=\"head4\">"+diffType+"</td>\n").append("<td class=\"colHeading\">Key Field Name</td>\n").append("<td class=\"colHeading\">Key Field Value</td>\n").append("</tr>");
		for (String key :keyMap.keySet()) {
			sb.append("<tr>\n").append("<td></td>\n").append("<td>"+escapeHtml(key)+"</td>\n").append("<td>"+escapeHtml(keyMap.get(key))+"</td>\n").append("</tr>\n");
		}
		return sb.toString();
	}

	/**
	 * Heading cells follow the map's key iteration order, the same order buildKeyValueHtmlf walks,
	 * so names and values line up for a given map.
	 */
	private String buildKeyNameHtmlf(Map<String, Object> keyMap) {
		StringBuffer sb = new StringBuffer();
		for (String columnName :keyMap.keySet()) {
			sb.append("<td class=\"colHeading\">").append(escapeHtml(columnName)).append("</td>");
		}
		return sb.toString();
	}

	/**
	 * rowSpan is written into every key cell, letting those cells cover the rows of all fields
	 * listed for that key.
	 */
	private String buildKeyValueHtmlf(Map<String, Object> keyMap,int rowSpan) {
		StringBuffer sb = new StringBuffer();
		for (String columnName :keyMap.keySet()) {
			sb.append("<td rowspan=\"").append(rowSpan).append("\">").append(
					escapeHtml(keyMap.get(columnName))).append("</td>");
		}
		return sb.toString();
	}

	/**
	 * One heading cell per cell result, in list order, matching the value cells from the two
	 * builders below.
	 */
	private String buildFieldNameHtmlf(List<CellComparisonResult> cellComparisonResults) {
		StringBuffer sb = new StringBuffer();
		for (CellComparisonResult cellComparisonResult : cellComparisonResults) {
			sb.append("<td class=\"colHeading\">").append(escapeHtml(cellComparisonResult.getFieldName())).append("</td>");
		}
		return sb.toString();
	}

	/**
	 * Writes only the left values, for rows that exist only on the left side.
	 */
	private String buildLeftOnlyFieldValueHtmlf(List<CellComparisonResult> cellComparisonResults) {
		StringBuffer sb = new StringBuffer();
		for (CellComparisonResult cellComparisonResult : cellComparisonResults) {
			sb.append("<td>").append(escapeHtml(cellComparisonResult.getLeftValue())).append("</td>");
		}
		return sb.toString();
	}

	/**
	 * Writes only the right values, for rows that exist only on the right side.
	 */
	private String buildRightOnlyFieldValueHtmlf(List<CellComparisonResult> cellComparisonResults) {
		StringBuffer sb = new StringBuffer();
		for (CellComparisonResult cellComparisonResult : cellComparisonResults) {
			sb.append("<td>").append(escapeHtml(cellComparisonResult.getRightValue())).append("</td>");
		}
		return sb.toString();
	}

	/**
	 * The caller has already opened the row and placed the key cells in it.
	 */
	private String buildDiffHtmlf(List<CellComparisonResult> items) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (CellComparisonResult item : items) {
			// The first item continues the open row; each later item opens its own row, and every
			// item closes its row. Two items yield fields, a closing tag, a new row, fields, a
			// closing tag.
			if (i>0)
				sb.append("<tr>");
		sb.append(
				"<td style=\"text-align: right;\">"+escapeHtml(item.getFieldName())+"</td>\n"
					).append("<td>"+escapeHtml(item.getLeftValue())+"</td>\n")
							.append("<td>"+escapeHtml(item.getRightValue())+"</td>\n")
							.append("</tr>\n");
			i++;
		}
		return sb.toString();
	}

	/**
	 * Builds four rows: the item name with the SQL column headings, the left and right select SQL,
	 * the keys, and the ignored fields.
	 */
	private String buildComparedItemHtmlf(ComparedItem comparedItem) {
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>\n").append("<td class=\"head3\">Compared Item: "+escapeHtml(comparedItem.getName())+"</td>\n")
										.append("<td class=\"colHeading\">Left Select SQL</td>\n")
										.append("<td class=\"colHeading\">Right Select SQL</td>\n")
								.append("</tr>\n");
		sb.append("<tr>\n").append("<td></td>\n")
									.append("<td>"+escapeHtml(comparedItem.getLeftRelData().getSql())+"</td>\n")
									.append("<td>"+escapeHtml(comparedItem.getRightRelData().getSql())+"</td>\n")
									.append("</tr>\n");
		// getKeys() and getIgnoredFields() are written through their string form, escaped.
		sb.append("<tr>\n").append("<td align=\"right\">Keys</td>\n").append("<td colspan=\"2\">"+escapeHtml(comparedItem.getKeys())+"</td>\n").append("</tr>\n");
		sb.append("<tr>\n").append("<td align=\"right\">Ignored Fields</td>\n").append("<td colspan=\"2\">"+escapeHtml(comparedItem.getIgnoredFields())+"</td>\n").append("</tr>\n");
		return sb.toString();
	}

	/**
	 * The cell shows code::description, the root cause's message, and then the stack trace of the
	 * ProcessingException itself, one frame per line break.
	 */
	private String buildErrorHtmlf(ProcessingException e) {
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>\n").append("<td>Error Occurred</td>\n").append("<td colspan=\"2\" class=\"error\">"+escapeHtml(e.getCode())+"::"+escapeHtml(e.getDescription())+"<br/>"+escapeHtml(e.getRootCause().getMessage())+"<br/>");
		for (StackTraceElement ste :e.getStackTrace()) {
			sb.append(escapeHtml(ste.toString())+"<br/>");
		}
		sb.append("</td>\n").append("</tr>\n");
		return sb.toString();
	}

	/**
	 * String.valueOf turns null into the text "null", so absent values display as that word. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		// '&' is replaced one character at a time and never re-scanned, so "&lt;" in the input
		// becomes "&amp;lt;" and displays literally. Double quotes and single quotes are escaped
		// too, so the result can also be used inside attribute values.
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * A nested one-row table of the current item's counters; matched 10 and differred 2 with no
	 * one-sided rows print 10, 2, 0, 0.
	 */
	private String buildDiffSummaryHtmlf() {
		StringBuffer sb = new StringBuffer();
		sb.append("<table width=\"100%\" border=\"0\" bgcolor=\"#b4f0b4\" cellspacing=\"1\">\n").append("<tr>")
									.append("<td class=\"colHeading\">Matched</td>")
									.append("<td class=\"colHeading\">Differed</td>")
									.append("<td class=\"colHeading\">Only In Left</td>")
									.append("<td class=\"colHeading\">Only In Right</td>")
								.append("</tr>\n").append("<tr>").append("<td>")
									.append(matched).append("</td>")
									.append("<td>").append(differred).append("</td>")
									.append("<td>").append(onlyInLeft).append("</td>")
									.append("<td>").append(onlyInRight).append("</td>")
								.append("</tr>\n").append("</table>\n");
		return sb.toString();
	}

	@Override
	public void matched(Map<String, Object> keyMap,
			RowComparisonResult rowComparisonResult) {
		// Matched rows are only counted, never buffered, so they do not appear individually in the
		// report.
		this.matched++;

	}

	@Override
	public void errorOccurred(ProcessingException processingException) {
		try {
			// The flag reaches diffSummary at the next endDiff, and the error row is written
			// immediately rather than buffered.
			this.errorOccurred=true;
			if (writer!=null)
				writer.write( buildErrorHtmlf(processingException));
		} catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	/**
	 * Fatal errors write nothing to the report.
	 */
	@Override
	public void fatalErrorOccured(ProcessingException processingException) {
	}

	/**
	 * Holds one row's key map and cell results until endDiff renders them; endDiff reads keyMap
	 * and cellComparisonResults directly as well as through the getters.
	 */
	private static class KeyMapDiffItemPair {
		Map<String, Object> keyMap=null;
		List<CellComparisonResult> cellComparisonResults=null;
		public KeyMapDiffItemPair(Map<String, Object> keyMap,
				List<CellComparisonResult> cellComparisonResults) {
			super();
			this.keyMap = keyMap;
			this.cellComparisonResults = cellComparisonResults;
		}

		public Map<String, Object> getKeyMap() {
			return keyMap;
		}

		public void setKeyMap(Map<String, Object> keyMap) {
			this.keyMap = keyMap;
		}

		public List<CellComparisonResult> getDiffItems() {
			return cellComparisonResults;
		}

		public void setDiffItems(List<CellComparisonResult> cellComparisonResults) {
			this.cellComparisonResults = cellComparisonResults;
		}
	}


	/**
	 * Will Indicate whether to show the fields value from the opposite connection
	 * when a particular key is missing from onlyInLeft/onlyInRight. Default is false;
	 * @return <code>true</code> if the values will be shown, otherwise <code>false</code>
	 */
	public boolean isShowFieldsWhenMissingOther() {
		return showFieldsWhenMissingOther;
	}

	/**
	 * Will Indicate whether to show the fields value from the opposite connection
	 * when a particular key is missing from onlyInLeft/onlyInRight. Default is false;
	 *
	 * @param showFieldsWhenMissingOther <code>true</code> will indicate yes, <code>false</code> will indicate no.
	 */
	public void setShowFieldsWhenMissingOther(boolean showFieldsWhenMissingOther) {
		// endDiff reads this flag each time it renders, so changing it between items affects only
		// the items rendered afterwards.
		this.showFieldsWhenMissingOther = showFieldsWhenMissingOther;
	}
	public String getHtmlFileName() {
		return htmlFileName;
	}
	/**
	 * The new name takes effect at the next beginProcess, since the file is opened there.
	 */
	public void setHtmlFileName(String htmlFileName) {
		this.htmlFileName = htmlFileName;
	}

	/**
	 * Reports no validation messages, returning null rather than an empty list.
	 */
	@Override
	public List<ValidationMessage> doSanityCheck() {
		//THERE ARE NO VARIABLES TO BE VALIDATED
		return null;
	}
}
