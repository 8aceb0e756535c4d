/*
 * Builds an HTML report of a comparison run from listener callbacks. beginSprint opens the report
 * file and copies a CSS resource into its head. It then writes the inputs table, the legend and,
 * optionally, the file-name code table. For each item, beginDiff, the row callbacks and endDiff
 * append detail HTML to a temp file and count matched, differed, left-only and right-only rows.
 * endSprint writes a summary table of every item into the main file, then appends the temp file,
 * closes both and may rename the report with status letters. The counters, error flag and heading
 * flag are per item and reset in beginDiff, so calls must run beginSprint, then beginDiff/endDiff
 * pairs, then endSprint.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class TabHtmlOutListener implements DiffEventListener {
    /**
     * Report path, set by init or the setter; endSprint may rename this file.
     */
    private String htmlFileName = null;
    /**
     * Main report writer; it stays null if beginSprint fails, and endSprint then does nothing.
     */
    FileWriter writer= null;
    /**
     * Writer for the per-item detail. The detail is held in a temp file because the sprint summary
     * must come before it in the report, and the summary is only known at the end.
     */
    FileWriter tempWriter= null;
    File tempFile = null;
    /**
     * Per-item row counters, reset in beginDiff and stored into diffSummary by endDiff.
     */
    int matched = 0;
    int differred = 0;
    int onlyInLeft = 0;
    int onlyInRight = 0;
    /**
     * Collects one entry per item in endDiff; endSprint and prefixFileNameWithDiffStatus iterate
     * over it.
     */
    SprintSummary diffSummary = null;

    /**
     * Ensures only one column heading row per item; beginDiff resets it.
     */
    private boolean colHeadingPrinted = false;
    /**
     * Maps a key built as "R" + row diff type + "C" + cell type to a pair of CSS classes: the
     * first for the left value, the second for the right value.
     */
    private Map<String, String[]> styleMap = new HashMap<String, String[]>();
    private boolean showDiffStatusInFileName = true;

    /**
     * Set by errorOccurred; endDiff stores it so the summary shows that item as errored.
     */
    boolean itemError = false;

    private static final Logger LOGGER = Logger.getLogger(TabHtmlOutListener.class);


    /**
     * A pair of "none" means that side gets no colour; a key missing from this map also falls back
     * to "none" in buildDiffDataHtmlf.
     */
    public TabHtmlOutListener() {
        styleMap.put("R2C5", new String[]{"columnonlyinleft", "columnonlyinleft"});
        styleMap.put("R2C6", new String[]{"columnonlyinright", "columnonlyinright"});
        styleMap.put("R2C2", new String[]{"datadiffleft", "datadiffright"});
        styleMap.put("R2C1", new String[]{"datamatched", "datamatched"});
        styleMap.put("R3C5", new String[]{"columnonlyinleft", "none"});
        styleMap.put("R3C6", new String[]{"columnonlyinright", "none"});
        styleMap.put("R3C3", new String[]{"dataonlyinleft", "none"});
        styleMap.put("R4C5", new String[]{"none", "columnonlyinleft"});
        styleMap.put("R4C6", new String[]{"none", "columnonlyinright"});
        styleMap.put("R4C4", new String[]{"none", "dataonlyinright"});
        styleMap.put("R1C1", new String[]{"datamatched", "datamatched"});
    }

    /**
     * Parameter names match without regard to case, and unknown names are ignored. Boolean.valueOf
     * gives true only for "true" in any case, so any other value turns the rename off.
     */
    public void init(InitParam[] params) {
        for (InitParam param : params) {
            if ("fileName".equalsIgnoreCase(param.getName())) {
                htmlFileName = param.getValue();
            } else if ("showDiffStatusInFileName".equalsIgnoreCase(param.getName())) {
                showDiffStatusInFileName = Boolean.valueOf(param.getValue());
            }
        }
    }

    public void beginProcess(CompareConfig config) {
        // ignore it
    }

    /**
     * Resets the per-item state before any row callbacks. The item header it writes leaves a
     * nested table open, and endDiff closes it.
     */
    public void beginDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem) {
        try {
            matched = 0;
            differred = 0;
            onlyInLeft = 0;
            onlyInRight = 0;
            itemError = false;

            colHeadingPrinted = false;
            // tempWriter is null when beginSprint failed or endSprint has already run; writing is
            // then skipped, but counting still happens.
            if (tempWriter != null) {
                tempWriter.write(buildComparedItemHtmlf(comparedItem));
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * An IOException here is logged and swallowed. The writers created before the failure stay as
     * they are, and later callbacks skip writing when their writer is null.
     */
    public void beginSprint(CompareConfig config) {
        try {
            diffSummary = new SprintSummary();
            // FileWriter creates or truncates the report file.
            writer = new FileWriter(htmlFileName);
            tempFile = File.createTempFile("diffr", "");
            tempWriter = new FileWriter(tempFile);

            writer.write("<html>\n<head>\n");
            Reader cssReader = new InputStreamReader(
                    this.getClass().getClassLoader().getResourceAsStream("resources/htmloutstyles.css"));
            try {
                // Copies the stylesheet in chunks of up to 1000 chars; read returns -1 at end of
                // stream, which ends the loop.
                char[] chars = new char[1000];
                int read = cssReader.read(chars);
                while (read > 0) {
                    writer.write(chars, 0, read);
                    read = cssReader.read(chars);
                }
                writer.write("</head>\n");
            } finally {
                cssReader.close();
            }

            StringBuffer sb  = new StringBuffer();
            sb.append("<body>\n").
               append("<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n");

            sb.append("<tr align=\"center\">\n").
                    append("<td colspan=\"3\" class=\"head1\">Comparison Result</td>\n").
                    append("</tr>\n").
					append("</table>\n<p/>");

            sb.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n").
                    append("<tr>\n").
                    append("<td colspan=\"2\" class=\"head2\">Inputs</td>\n").
                    append("</tr>\n");

            sb.append("<tr>\n").
                    append("<td>Left Connection String</td>\n").
                    append("<td>" + escapeHtml(config.getLeftConnection().getConnectionString()) + "</td>\n").
                    append("</tr>\n");

            sb.append("<tr>\n").
                    append("<td>Right Connection String</td>\n").
                    append("<td>" + escapeHtml(config.getRightConnection().getConnectionString()) + "</td>\n").
                    append("</tr>\n");

            // Global variables are listed first, then sprint variables. Values whose data type is
            // "password" are masked rather than printed.
            if (config.getGlobalVariables() != null) {
                for (Variable v : config.getGlobalVariables()){
                    sb.append("<tr>\n").append("<td>"+escapeHtml(v.getUiLabel())+"</td>\n");
                    if ("password".equals(v.getDataType())) {
                        sb.append("<td>**************</td>\n");
                    } else {
                        sb.append("<td>"+escapeHtml(v.getValue())+"</td>\n");
                    }
                    sb.append("</tr>\n");
                }
            }

            if (config.getSprintVariables() != null) {
                for (Variable v : config.getSprintVariables()){
                    sb.append("<tr>\n").append("<td>"+escapeHtml(v.getUiLabel())+"</td>\n");
                    if ("password".equals(v.getDataType())) {
                        sb.append("<td>**************</td>\n");
                    } else {
                        sb.append("<td>"+escapeHtml(v.getValue())+"</td>\n");
                    }
                    sb.append("</tr>\n");
                }
            }
            sb.append("</table>\n").append("<p/>");

            sb.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">").
                append("<tr>").append("<td colspan=\"2\" class=\"head2\">Legends</td>").
                    append("</tr>\n").append("<tr>").
                    append("<td class=\"colHeading\">Color</td>").append(
                            "<td  class=\"colHeading\">Description</td>").
                    append("</tr>\n").
                append(legendRow("key", "Key fields")).
                append(legendRow("dataonlyinleft", "Data found only in LEFT selection")).
                append(legendRow("columnonlyinleft", "Column found only in LEFT selection")).
                append(legendRow("dataonlyinright", "Data found only in RIGHT selection")).
                append(legendRow("columnonlyinright", "Column found only in RIGHT selection")).
                append(legendRow("datadiffleft", "Data in LEFT selection for the difference found")).
                append(legendRow("datadiffright", "Data in RIGHT selection for the difference found")).
                append(legendRow("datamatched", "Data in LEFT and RIGHT selections matched")).
                append("</table>").append("<p/>");



            // Explains the letters that prefixFileNameWithDiffStatus may add to the file name.
            if (showDiffStatusInFileName) {
                sb.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">").
                        append("<tr>").append("<td colspan=\"2\" class=\"head2\">Difference summary indicators in file name</td>").
                        append("</tr>").
                        append("<tr>").append("<td class=\"colHeading\">Code</td>").append(
                "<td  class=\"colHeading\">Description</td>").
                        append("</tr>").
                append("<tr>").append("<td>D</td>").append("<td>Found at least one table with differences</td>").append("</tr>").
                append("</tr>").append("<tr>").append("<td>E</td>").append("<td>Error encountered in at least one table</td>").append("</tr>").
                append("<tr>").append("<td>L</td>").append("<td>Found at least one table with records only in left selection</td>").append("</tr>").
                append("<tr>").append("<td>M</td>").append("<td>Found at least one table with matched records</td>").append("</tr>").
                append("<tr>").append("<td>N</td>").append("<td>Found at least one table with no records to compare</td>").append("</tr>").
                append("<tr>").append("<td>R</td>").append("<td>Found at least one table with records only in right selection</td>").append("</tr>").
                append("</table>").append("<p/>");
            }

            sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n").
                    append("<tr>\n").
                    append("<td class=\"head2\">Outputs</td>\n").
                    append("</tr>\n</table><p/>");

            writer.write(sb.toString());
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * String.valueOf turns null into "null". The method replaces the five HTML-special chars, so
     * "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Draws a colour swatch as a nested one-cell table with the given class. Neither argument is
     * escaped, and both are fixed strings at every call.
     */
    private String legendRow(String style, String description) {
        StringBuffer sb = new StringBuffer();
        sb.append("<tr><td class=\"legend\">").append(
            "<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"1\">").append(
                "<tr><td class=\"").append(style).append("\">&nbsp;</td></tr></table>").append(
            "</td><td>").append(description).append("</td></tr>\n");
        return sb.toString();
    }




    /**
     * Counts the row first, so totals stay correct even when no HTML can be written.
     */
    public void differenceFound(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
        try {
            differred++;
            if (tempWriter != null) {
                printColumnHeadingIfNeeded(keyMap, rowComparisonResult);
                tempWriter.write(buildDiffDataHtmlf(keyMap, rowComparisonResult));
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Stores this item's counters before the next beginDiff resets them. The leading closing tags
     * end the nested table opened by buildComparedItemHtmlf.
     */
    public void endDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem) {
        diffSummary.add(comparedItem.getName(), itemError, matched, differred, onlyInLeft, onlyInRight);
        StringBuffer sb = new StringBuffer();
        sb.append("</table></td>\n");
        sb.append("<tr>\n").
                append("<td colspan=\"2\" class=\"head4\"><b>Item Summary:</b> ").append(buildDiffSummaryHtmlf()).append("</td>").
                append("</tr>\n").
                append("</table><p/>\n");
        try {
            if (tempWriter != null) {
                tempWriter.write(sb.toString());
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    public void endProcess(CompareConfig config, boolean cancelled) {
        // ignore it
    }

    /**
     * Runs only if beginSprint created the main writer. A cancelled run adds an "Operation
     * Cancelled" row above the item rows.
     */
    public void endSprint(CompareConfig config, boolean cancelled) {
        try {
            if (writer != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n").
                        append("<tr>").append("<td colspan=\"5\" class=\"head2\">Sprint Summary</td></tr>\n");

                if (cancelled) {
                    sb.append("<tr>").
                            append("<td colspan=\"5\" class=\"error\" align=\"center\">").
                            append("Operation Cancelled").
                            append("</td></tr>\n");
                }
                sb.append("<tr><td class=\"colHeading\">Item</td>").
                        append("<td class=\"colHeading\">Matched</td>").
                        append("<td class=\"colHeading\">Differed</td>").
                        append("<td class=\"colHeading\">Only In Left</td>").
                        append("<td class=\"colHeading\">Only In Right</td></tr>\n");

                for (SprintSummary.ItemDiffSummary item : diffSummary) {
                    // An item is shaded "itemdiff" if any row differed or was one-sided. For
                    // example, 5 matched, 0 differed, 0 left-only and 0 right-only gives
                    // "itemsame".
                    String cellStyle = item.getDifferred() + item.getOnlyInLeft() + item.getOnlyInRight() > 0 ? "itemdiff" : "itemsame";
                    // The link target is the same escaped name that buildComparedItemHtmlf uses as
                    // the anchor, so each summary row jumps to its item's detail.
                    sb.append("<tr>").append("<td><a href=\"#").append(escapeHtml(item.getName())).append("\">").append(escapeHtml(item.getName())).append("</a></td>\n");
                    // Errored items show one error cell across the four count columns, and their
                    // counts are skipped.
                    if (item.isErrored()) {
                        sb.append("<td colspan=\"4\"class=\"error\">Error Occurred</td></tr>\n");
                        continue;
                    }
                    sb.append("<td class=\"" + cellStyle + "\">").append(item.getMatched()).append("</td>\n").
                            append("<td class=\"" + cellStyle + "\">").append(item.getDifferred()).append("</td>\n").
                            append("<td class=\"" + cellStyle + "\">").append(item.getOnlyInLeft()).append("</td>\n").
                            append("<td class=\"" + cellStyle + "\">").append(item.getOnlyInRight()).append("</td>").
                            append("</tr>\n");
                }

                sb.append("</table><p>\n");

                writer.write(sb.toString());

                // The temp writer is closed first so that all buffered detail reaches disk before
                // it is read back. It is nulled so later callbacks stop writing.
                if (tempWriter != null) {
                    tempWriter.close();
                    tempWriter = null;

                    BufferedReader reader = new BufferedReader(new FileReader(tempFile));
                    String line = null;
                    // readLine drops line-break chars, so the copied lines are joined without
                    // newlines.
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                    }
                    reader.close();

                    tempFile.delete();
                }

                writer.write("</body>\n</html>");


                // The report is closed before any rename so the renamed file is complete.
                writer.close();

                if (showDiffStatusInFileName) {
                     prefixFileNameWithDiffStatus();
                }
            }
        } catch (IOException e) {
          LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Gathers one letter per condition over all items, then emits the letters in the fixed order
     * of statusTokens. For example, an item with 3 matched and 1 differed (M, D) plus an errored
     * item with all zero counts (E, N) gives "DEMN". That turns "out/report.html" into
     * "out/DEMN_report.html". With no items, the prefix is empty and the name becomes
     * "_report.html".
     */
    private void prefixFileNameWithDiffStatus() {
        Set<String> statusSet = new HashSet<String>();
        String[] statusTokens = new String[] {"D", "E", "L", "M", "N", "R"};

        for (SprintSummary.ItemDiffSummary item : diffSummary) {
            if (item.isErrored()) {
                statusSet.add("E");
            }
            if (item.getMatched() > 0) {
                statusSet.add("M");
            }
            if (item.getDifferred() > 0) {
                statusSet.add("D");
            }
            if (item.getOnlyInLeft() > 0) {
                statusSet.add("L");
            }
            if (item.getOnlyInRight() > 0) {
                statusSet.add("R");
            }
            if ((item.getMatched() + item.getDifferred() + item.getOnlyInLeft() + item.getOnlyInRight()) == 0) {
                statusSet.add("N");
            }
        }
        String diffStatus = "";
        for (int i = 0; i < statusTokens.length; i++) {
            if (statusSet.contains(statusTokens[i])) {
                diffStatus += statusTokens[i];
            }
        }
        File htmlFile = new File(htmlFileName);
        String fname = htmlFile.getName();
        // Keeps the directory part exactly as written in htmlFileName and inserts the prefix
        // before the bare file name.
        String destFileName = htmlFileName.substring(0, htmlFileName.lastIndexOf(fname)) + diffStatus + "_" + fname;
        File destFile = new File(destFileName);
        // An older report of the same prefixed name is deleted so it does not block the rename;
        // the result of renameTo is not checked.
        if (destFile.exists()) {
            destFile.delete();
        }
        htmlFile.renameTo(destFile);

    }

    public void fatalErrorOccured(ProcessingException processingException) {
        // ignore it
    }

    /**
     * Same flow as differenceFound, but counts a row present only on the left.
     */
    public void onlyInLeft(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
        try {
            onlyInLeft++;
            if (tempWriter != null) {
                printColumnHeadingIfNeeded(keyMap, rowComparisonResult);
                tempWriter.write(buildDiffDataHtmlf(keyMap, rowComparisonResult));
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Same flow as differenceFound, but counts a row present only on the right.
     */
    public void onlyInRight(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
        try {
            onlyInRight++;
            if (tempWriter != null) {
                printColumnHeadingIfNeeded(keyMap, rowComparisonResult);
                tempWriter.write(buildDiffDataHtmlf(keyMap, rowComparisonResult));
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Writes the item's name as an anchor, both SQL statements, the keys and the ignored fields.
     * It ends with an open row, cell and table that the row HTML fills and endDiff closes.
     */
    private String buildComparedItemHtmlf(ComparedItem comparedItem) {
        StringBuffer sb = new StringBuffer();
        sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n").
                append("<tr>\n").
                append("<td class=\"head3\" colspan=\"2\">Compared Item: <a name=\"").
                append(escapeHtml(comparedItem.getName())).append("\">" + escapeHtml(comparedItem.getName()) + "</a></td>\n").
                append("</tr>\n");
        sb.append("<tr>\n").
                append("<td width=\"100\">Left Select SQL</td>\n").
                append("<td>" + escapeHtml(comparedItem.getLeftRelData().getSql()) + "</td>\n").
                append("</tr>\n");
        sb.append("<tr>\n").
                append("<td>Right Select SQL</td>\n").
                append("<td>" + escapeHtml(comparedItem.getRightRelData().getSql()) + "</td>\n").
                append("</tr>\n");
        sb.append("<tr>\n").
                append("<td>Keys</td>\n").
                append("<td>" + escapeHtml(comparedItem.getKeys()) + "</td>\n").
                append("</tr>\n");
        sb.append("<tr>\n").
                append("<td>Ignored Fields</td>\n").
                append("<td>" + escapeHtml(comparedItem.getIgnoredFields()) + "</td>\n").
                append("</tr>\n").
                append("<tr>\n").
                append("<td colspan=\"2\">\n").
                append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n");

        return sb.toString();
    }


    /**
     * Shows code::description and the root cause's message, then the stack trace of the processing
     * exception itself, one frame per line.
     */
    private String buildErrorHtmlf(ProcessingException e) {
        StringBuffer sb = new StringBuffer();
        sb.append("<tr>\n").
           append("<td>Error Occurred</td>\n").
           append("<td colspan=\"2\" class=\"error\">" + escapeHtml(e.getCode()  + "::" + e.getDescription()) + "<br/>" +
                   escapeHtml(e.getRootCause().getMessage()) + "<br/>");
        for (StackTraceElement ste : e.getStackTrace()){
            sb.append(escapeHtml(ste.toString()) + "<br/>");
        }
        sb.append("</td>\n").append("</tr>\n");
        return sb.toString();
    }

    /**
     * For example: "Matched=3; Differed=1; Only in Left Selection=0; Only in Right Selection=2".
     */
    private String buildDiffSummaryHtmlf()  {
        StringBuffer sb = new StringBuffer();
        sb.append("Matched=").append(matched).append("; ").
            append("Differed=").append(differred).append("; ").
            append("Only in Left Selection=").append(onlyInLeft).append("; ").
            append("Only in Right Selection=").append(onlyInRight);

        return sb.toString();
    }

    /**
     * Matched rows are only counted and may trigger the heading; no data row is written for them.
     */
    public void matched(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
        try {
            matched++;
            if (writer != null) {
                printColumnHeadingIfNeeded(keyMap, rowComparisonResult);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Marks the current item as errored and writes the error details into its table.
     */
    public void errorOccurred(ProcessingException processingException) {
        try {
            itemError = true;
            if (tempWriter != null) {
                tempWriter.write(buildErrorHtmlf(processingException));
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Returns null, so no validation messages come from this listener.
     */
    public List<ValidationMessage> doSanityCheck() {
        return null;
    }

    public String getHtmlFileName() {
        return htmlFileName;
    }

    public void setHtmlFileName(String htmlFileName) {
        this.htmlFileName = htmlFileName;
    }

    private String buildDiffDataHtmlf(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
        StringBuffer sb = new StringBuffer();
        // Rows of the DIFFERENT type take two table rows, left values above right values; every
        // other type takes one row.
        int rowspan = rowComparisonResult.getDiffType() == CellComparisonResult.DIFFERENT ? 2: 1;


        sb.append("<tr>\n");
        for (String key : keyMap.keySet()) {
            // Key cells span both rows of a difference, so the second row holds only field values.
            sb.append("<td class=\"key\" rowspan=\""  + rowspan + "\">").append(escapeHtml(keyMap.get(key))).append("</td>\n");
        }
        for (CellComparisonResult cellComparisonResult : rowComparisonResult.getDiffItems()) {
            String cellStyle="none";
            // A lookup that misses, or returns anything other than a pair, leaves the class as
            // "none".
            String []cellStyles = styleMap.get("R" + rowComparisonResult.getDiffType() + "C" + cellComparisonResult.getType());
            // Left-only, different and matched rows show left values with the first class; all
            // other row types show right values with the second class.
            if(rowComparisonResult.getDiffType() == CellComparisonResult.ONLY_IN_LEFT || rowComparisonResult.getDiffType() == CellComparisonResult.DIFFERENT || rowComparisonResult.getDiffType() == CellComparisonResult.MATCHED){
                if (cellStyles!= null && cellStyles.length == 2) {
                    cellStyle = cellStyles[0];
                }
                sb.append("<td class=\"" + cellStyle + "\">").append(escapeHtml(cellComparisonResult.getLeftValue())).append("</td>");
            } else {
                if (cellStyles!= null && cellStyles.length == 2) {
                    cellStyle = cellStyles[1];
                }

                sb.append("<td class=\"" + cellStyle + "\">").append(escapeHtml(cellComparisonResult.getRightValue())).append("</td>");
            }
        }
        sb.append("</tr>\n");

        // The second row of a difference shows the right values with each pair's second class.
        if(rowspan == 2) {
            sb.append("<tr>");
            for (CellComparisonResult cellComparisonResult : rowComparisonResult.getDiffItems()) {
                String cellStyle = "none";
                String[] cellStyles = styleMap.get("R" + rowComparisonResult.getDiffType() + "C" + cellComparisonResult.getType());
                if (cellStyles != null && cellStyles.length == 2) {
                    cellStyle = cellStyles[1];
                }
                sb.append("<td class=\"" + cellStyle + "\">").append(escapeHtml(cellComparisonResult.getRightValue())).append("</td>");

            }
            sb.append("</tr>\n");
        }


        return sb.toString();
    }

    /**
     * Column names come from whichever row first reaches printColumnHeadingIfNeeded for the item:
     * key names first, then field names. This order matches the cells written by
     * buildDiffDataHtmlf.
     */
    private String buildDiffHeadingHtmlf(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
        StringBuffer sb = new StringBuffer();
        sb.append("<tr>\n");
        for (String key : keyMap.keySet()) {
            sb.append("<td class=\"colHeading\">").append(escapeHtml(key)).append("</td>\n");
        }

        for (CellComparisonResult cellComparisonResult : rowComparisonResult.getDiffItems()) {
            sb.append("<td class=\"colHeading\">").append(escapeHtml(cellComparisonResult.getFieldName())).append("</td>\n");
        }
        sb.append("</tr>\n");
        return sb.toString();
    }

    /**
     * The flag is set even when tempWriter is null, so the heading is tried at most once per item.
     */
    private void printColumnHeadingIfNeeded(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult)  throws IOException {
        if (!colHeadingPrinted) {
            if (tempWriter != null) {
                tempWriter.write(buildDiffHeadingHtmlf(keyMap, rowComparisonResult));
            }
            colHeadingPrinted = true;
        }
    }

    public boolean isShowDiffStatusInFileName() {
        return showDiffStatusInFileName;
    }

    public void setShowDiffStatusInFileName(boolean showDiffStatusInFileName) {
        this.showDiffStatusInFileName = showDiffStatusInFileName;
    }
}
