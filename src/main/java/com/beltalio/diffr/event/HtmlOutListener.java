/*
 * Writes an HTML report of a comparison run to the file named by init's fileName parameter.
 * beginProcess opens the file, copies a CSS resource into the head and opens one three-column
 * table holding the inputs; every later write adds rows to that table. beginDiff resets the
 * per-item counters and writes the item header. The row hooks count outcomes and, except for
 * matches, write key and field rows. endDiff stores the counts in the SprintSummary and writes an
 * item summary, and endProcess writes the overall summary and closes the table, the document and
 * the file. I/O errors are logged rather than thrown.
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
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class HtmlOutListener implements DiffEventListener {
	/**
	 * Set only by init, so init must run before beginProcess; without a fileName parameter this
	 * stays null when FileWriter receives it.
	 */
	private String htmlFileName = null;
	/**
	 * Null until beginProcess runs, so every write callback before then is skipped; after
	 * endProcess closes it, it stays non-null.
	 */
	FileWriter writer = null;
	/**
	 * Per-item flag: beginDiff clears it, errorOccurred sets it, and endDiff passes it into the
	 * summary.
	 */
	boolean errorOccurred = false;
	/**
	 * Per-item counts: beginDiff resets them and the row hooks raise them; endDiff and
	 * buildDiffSummaryHtmlf then read them, so an item with 3 matches and 1 mismatch reports 3 and
	 * 1.
	 */
	int matched = 0, differred = 0, onlyInLeft = 0, onlyInRight = 0;
	/**
	 * Created anew by each beginProcess and filled with one entry per endDiff; endProcess iterates
	 * it.
	 */
	SprintSummary diffSummary = null;
	
	private static final Logger LOGGER = Logger.getLogger(HtmlOutListener.class) ;
		
	public void beginDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem) {
		try{
			// Resetting here keeps one item's counts out of the next item's summary.
			matched = 0; differred = 0; onlyInLeft = 0; onlyInRight = 0;
			errorOccurred = false;
			if (writer != null)
				writer.write(buildComparedItemHtmlf(comparedItem));
		}catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void beginProcess(CompareConfig config) {
		try{
			diffSummary = new SprintSummary();
			// Any existing file of that name is overwritten.
			writer = new FileWriter(htmlFileName);
			writer.write("<html>\n<head>\n");
			
			//Read CSS style classes from a classpath resource
			Reader cssReader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("resources/htmloutstyles.css"));
			// Copies the stylesheet in chunks of up to 1000 chars; read returns -1 at end of
			// stream, which ends the loop.
			try{
				char[] chars = new char[1000];
				int read = cssReader.read(chars);
				while(read > 0){
					writer.write(chars, 0, read);
					read = cssReader.read(chars);
				}
				// The head is closed only after the whole stylesheet has been copied.
				writer.write("</head>\n");
			} finally{
				// The finally block closes the reader even when a write fails part way through.
				cssReader.close();
			}
			
			// This table is left open here; endProcess writes its closing tag, so every row
			// written in between belongs to it.
			StringBuffer sb = new StringBuffer() ;
			sb.append("<body>\n")
				.append("<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n")
			;
			sb.append("<tr align=\"center\">\n")
				.append("<td colspan=\"3\" class=\"head1\">Comparision Result</td>\n")
			.append("</tr>\n");
			
			sb.append("<tr>\n")
				.append("<td colspan=\"3\" class=\"head2\">Inputs</td>\n")
			.append("</tr>\n");
			
			sb.append("<tr>\n")
				.append("<td width=\"20%\"></td>\n")
				.append("<td width=\"40%\" class=\"colHeading\">Left Connection String</td>\n")
				.append("<td width=\"40%\" class=\"colHeading\">Right Connection String</td>\n")
			.append("</tr>\n");
			
			sb.append("<tr>\n")
				.append("<td></td>\n")
				.append("<td>" + escapeHtml(config.getLeftConnection().getConnectionString()) +"</td>\n")
				.append("<td>" + escapeHtml(config.getRightConnection().getConnectionString()) +"</td>\n")
			.append("</tr>\n");
			
			sb.append("<tr>\n")
				.append("<td></td>\n")
				.append("<td style=\"text-align: center;\" class=\"head3\" colspan=\"2\">Variables</td>\n")
			.append("</tr>\n");
			
			sb.append("<tr>\n")
				.append("<td></td>\n")
				.append("<td class=\"colHeading\">Name</td>\n")
				.append("<td class=\"colHeading\">Value</td>\n")
			.append("</tr>\n");
			
			// Global variables are listed first and sprint variables after them, with their values
			// as they stand when beginProcess runs.
			for(Variable v: config.getGlobalVariables()){
				sb.append("<tr>\n")
					.append("<td></td>\n")
					.append("<td>" + escapeHtml(v.getName()) + "</td>\n");
					// A password-typed variable is shown as a fixed run of asterisks, so neither
					// its value nor its length reaches the file.
					if ("password".equals(v.getDataType())) 
						sb.append("<td>**************</td>\n");
					else
						sb.append("<td>" + escapeHtml(v.getValue()) + "</td>\n");
				sb.append("</tr>\n");
			}
			
			for(Variable v: config.getSprintVariables()){
				sb.append("<tr>\n")
					.append("<td></td>\n")
					.append("<td>" + escapeHtml(v.getName()) + "</td>\n");
					if ("password".equals(v.getDataType())) 
						sb.append("<td>**************</td>\n");
					else
						sb.append("<td>" + escapeHtml(v.getValue()) + "</td>\n");
				sb.append("</tr>\n");
			}
			
			sb.append("<tr>\n")
				.append("<td colspan=\"3\" style=\"font-size: 16pt;background-color: #b4f0b4;\">Outputs</td>\n")
			.append("</tr>\n");
			// The whole inputs section is written in one call after it has been built.
			writer.write(sb.toString());
		} catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void differenceFound(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		try{
			// The count rises even when no writer is open, so the summaries stay correct.
			differred ++;
			if (writer != null){
				// Each reported row gives a heading row with its key values, followed by one row
				// per field result.
				writer.write(buildKeysHtmlf("Difference - mismatch", keyMap));
				writer.write(buildDiffHtmlf(rowComparisonResult.getDiffItems()));				
			}
		} catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void endDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem) {
		// diffSummary exists only after beginProcess, so endDiff must follow it.
		diffSummary.add(comparedItem.getName(), errorOccurred, matched, differred, onlyInLeft, onlyInRight);
		// The summary goes in the middle column as a nested table built from the current counters.
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>\n")
			.append("<td class=\"head4\">Item Summary</td>\n")
			.append("<td>")
			.append(buildDiffSummaryHtmlf())
			.append("</td>")
			.append("<td></td>")
		.append("</tr>\n");
		
		try{
			if(writer != null)
				writer.write(sb.toString());
		} catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void endProcess(CompareConfig config, boolean cancelled) {
		try{
			// With no writer, nothing is written and nothing is closed.
			if(writer != null){
				StringBuffer sb = new StringBuffer();
				sb.append("<tr align=\"center\">")
				.append("<td colspan=\"2\" class=\"head1\">Overall Summary</td><td></td></tr>");
	
				// A cancelled run adds a notice row, but the counts gathered so far are still
				// listed.
				if(cancelled){
					sb.append("<tr>").append("<td colspan=\"2\" class=\"error\" align=\"center\">")
						.append("Operation Cancelled")
					.append("</td><td></td></tr>");
				}
				sb.append("<tr>")
					.append("<td colspan=\"2\">")
					.append("<table width=\"100%\" border=\"0\" bgcolor=\"#b4f0b4\" cellspacing=\"1\">")
					.append("<tr>")
							.append("<td class=\"colHeading\">")
								.append("Item")
							.append("</td>")
						
					
						.append("<td class=\"colHeading\">")
							.append("Matched")
						.append("</td>")
						
						.append("<td class=\"colHeading\">")
							.append("Differed")
						.append("</td>")
						
						.append("<td class=\"colHeading\">")
							.append("Only In Left")
						.append("</td>")
						
						.append("<td class=\"colHeading\">")
							.append("Only In Right")
						.append("</td>")
					.append("</tr>");
					// One row per compared item, in the order the SprintSummary iterates.
					for(SprintSummary.ItemDiffSummary item: diffSummary){
						sb.append("<tr>")
							.append("<td>")
							.append(escapeHtml(item.getName()))
							.append("</td>")
							
							.append("<td>")
								.append(item.getMatched())
							.append("</td>")
							
							.append("<td>")
								.append(item.getDifferred())
							.append("</td>")
						
							.append("<td>")
								.append(item.getOnlyInLeft())
							.append("</td>")
							
							.append("<td>")
								.append(item.getOnlyInRight())
							.append("</td>")
						.append("</tr>");
					}
				sb.append("</table>")
				.append("</td><td></td></tr>");
								
				// Closes the table, body and html opened in beginProcess.
				sb.append("</table>\n</body>\n</html>");
				try{
					writer.write(sb.toString());
				} finally{
					// No write can follow once the writer is closed, even when the last write failed.
					writer.close();
				}
			}
		} catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void onlyInLeft(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		try{
			onlyInLeft ++;
			if (writer != null){
				writer.write(buildKeysHtmlf("Difference - only in left", keyMap));
				writer.write(buildDiffHtmlf(rowComparisonResult.getDiffItems()));
			}
		} catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void onlyInRight(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		try{
			onlyInRight++;
			if (writer != null){
				writer.write(buildKeysHtmlf("Difference - only in right", keyMap));
				writer.write(buildDiffHtmlf(rowComparisonResult.getDiffItems()));
			}
		} catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * diffType goes into the output unescaped; the callers pass fixed literals. Key rows follow
	 * the map's iteration order.
	 */
	private String buildKeysHtmlf(String diffType, Map<String, Object> keyMap){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<tr>\n")
			.append("<td class=\"head4\">" + diffType + "</td>\n")
			.append("<td class=\"colHeading\">Key Field Name</td>\n")
			.append("<td class=\"colHeading\">Key Field Value</td>\n")
		.append("</tr>");
		
		for(String key:keyMap.keySet()){
			sb.append("<tr>\n")
				.append("<td></td>\n")
				.append("<td>" + escapeHtml(key) + "</td>\n")
      			.append("<td>" + escapeHtml(keyMap.get(key)) + "</td>\n")
			.append("</tr>\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * One row per cell result from the RowComparisonResult, showing the field name and both sides'
	 * values, each escaped.
	 */
	private String buildDiffHtmlf(List<CellComparisonResult> cellComparisonResults){
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>\n")
			.append("<td style=\"text-align: right;\" class=\"colHeading\">Field Name</td>\n")
			.append("<td class=\"colHeading\">Left Value</td>\n")
			.append("<td class=\"colHeading\">Right Value</td>\n")
		.append("</tr>\n");
		
		for(CellComparisonResult item: cellComparisonResults){
			sb.append("<tr>\n")
			.append("<td style=\"text-align: right;\">" + escapeHtml(item.getFieldName()) + "</td>\n")
			.append("<td>"+escapeHtml(item.getLeftValue())+"</td>\n")
			.append("<td>" + escapeHtml(item.getRightValue()) + "</td>\n")
			.append("</tr>\n");
		}
		return sb.toString();
	}
	
	/**
	 * Writes the item's header rows: its name, the SQL for each side, the keys and the ignored
	 * fields.
	 */
	private String buildComparedItemHtmlf(ComparedItem comparedItem){
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>\n")
			.append("<td class=\"head3\">Compared Item: " + escapeHtml(comparedItem.getName()) + "</td>\n")
			.append("<td class=\"colHeading\">Left Select SQL</td>\n")
			.append("<td class=\"colHeading\">Right Select SQL</td>\n")
		.append("</tr>\n");
		sb.append("<tr>\n")
			.append("<td></td>\n")
			.append("<td>" + escapeHtml(comparedItem.getLeftRelData().getSql()) + "</td>\n")
			.append("<td>" + escapeHtml(comparedItem.getRightRelData().getSql()) + "</td>\n")
		.append("</tr>\n");
		sb.append("<tr>\n")
		    .append("<td align=\"right\">Keys</td>\n")
			.append("<td colspan=\"2\">" + escapeHtml(comparedItem.getKeys()) + "</td>\n")
		.append("</tr>\n");
		sb.append("<tr>\n")
			.append("<td align=\"right\">Ignored Fields</td>\n")
			.append("<td colspan=\"2\">" + escapeHtml(comparedItem.getIgnoredFields()) + "</td>\n")
		.append("</tr>\n");
		return sb.toString();
	}
	
	/**
	 * Writes the code and description, the root cause's message, and then the exception's own
	 * stack trace with one frame per line.
	 */
	private String buildErrorHtmlf(ProcessingException e){
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>\n")
			.append("<td>Error Occurred</td>\n")
			.append("<td colspan=\"2\" class=\"error\">"
				+ escapeHtml(e.getCode())+ "::" + escapeHtml(e.getDescription()) + "<br/>"
				+ escapeHtml(e.getRootCause().getMessage()) + "<br/>");
		for(StackTraceElement ste: e.getStackTrace()){
			sb.append(escapeHtml(ste.toString()) + "<br/>");
		}
			sb.append("</td>\n")
		.append("</tr>\n");
		return sb.toString();
	}

	
	/**
	 * Escapes the five HTML-special characters. A null value becomes the text "null" through
	 * String.valueOf. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value){
		// String.valueOf turns a null into the text "null", so the loop never sees a null.
		String s = String.valueOf(value);
		// The starting capacity is the input length, since escaping can only make the text longer.
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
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
	 * Reads the live counters, so it must run before the next beginDiff resets them; for example,
	 * 3 matched and 1 differed gives the row 3, 1, 0, 0.
	 */
	private String buildDiffSummaryHtmlf(){
		StringBuffer sb = new StringBuffer();
		sb.append("<table width=\"100%\" border=\"0\" bgcolor=\"#b4f0b4\" cellspacing=\"1\">\n")
			.append("<tr>")
				.append("<td class=\"colHeading\">Matched</td>")
				.append("<td class=\"colHeading\">Differed</td>")
				.append("<td class=\"colHeading\">Only In Left</td>")
				.append("<td class=\"colHeading\">Only In Right</td>")
			.append("</tr>\n")
			.append("<tr>")
				.append("<td>")
					.append(matched)
				.append("</td>")
				.append("<td>")
					.append(differred)
				.append("</td>")
			
				.append("<td>")
					.append(onlyInLeft)
				.append("</td>")
			
				.append("<td>")
					.append(onlyInRight)
				.append("</td>")
			.append("</tr>\n")
		.append("</table>\n");
		return sb.toString();
	}

	/**
	 * The name is matched without regard to case, so "FILENAME" also counts, and the last matching
	 * parameter wins.
	 */
	public void init(InitParam[] params) {
		for(InitParam param: params){
			if(param.getName().equalsIgnoreCase("fileName"))
				htmlFileName = param.getValue();
		}
	}

	/**
	 * Matches are only counted; no rows are written for them.
	 */
	public void matched(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		matched++;
	}

	/**
	 * Marks the current item as failed for endDiff and adds an error row to the report.
	 */
	public void errorOccurred(ProcessingException processingException) {
		try{
			errorOccurred = true;
			if(writer != null)
				writer.write(buildErrorHtmlf(processingException));
		} catch(IOException e){
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void beginSprint(CompareConfig config) {
		
	}

	public void endSprint(CompareConfig config, boolean cancelled) {
		
	}

	public void fatalErrorOccured(ProcessingException processingException) {
		
	}
	
	public List<ValidationMessage> doSanityCheck(){
		return null;
	}

}
