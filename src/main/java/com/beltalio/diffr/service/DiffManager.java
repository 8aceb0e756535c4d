/*
 * Runs a row-by-row comparison of data read through two database connections and reports every
 * outcome as events to a list of listeners. A run publishes beginProcess, then one or more
 * sprints, and ends with endProcess; each sprint is either substituted with one variable set from
 * an input provider or run once without one. Each sprint walks the configured compared items,
 * reads both sides through DiffDao, and merges the two result sets on their key columns, reporting
 * rows found only in left, only in right, matched or different. The listener list, the
 * output-handler map, the comparison options and the volatile cancel flag are shared by every pass
 * of a run, and cancel() may be called from another thread while run() is executing.
 */
package com.beltalio.diffr.service;

import com.beltalio.common.util.EncodingCipher;
import com.beltalio.common.util.Util;
import com.beltalio.diffr.business.CellComparisonResult;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.Dialect;
import com.beltalio.diffr.business.DialectFactory;
import com.beltalio.diffr.business.OutputHandler;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RelationalData;
import com.beltalio.diffr.business.RowComparisonResult;
import com.beltalio.diffr.business.ValidationMessagesWrapper;
import com.beltalio.diffr.business.Variable;
import com.beltalio.diffr.dao.DiffDao;
import com.beltalio.diffr.event.DiffEventListener;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DiffManager implements Runnable {

	/**
	 * Holds both the listeners added through addListener and those built from output handlers.
	 * Every publish method calls them in insertion order, and an exception thrown by one listener
	 * stops the rest from seeing that event.
	 */
	private List<DiffEventListener> listeners = new ArrayList<DiffEventListener>();
	/**
	 * Maps each output handler configuration to the listener built from it. Each sprint can then
	 * re-initialise that listener with substituted init params, and the next run can remove it
	 * from listeners. Iteration follows the configured handler order.
	 */
	private Map<OutputHandler, DiffEventListener> outputHandlerMap = new LinkedHashMap<OutputHandler, DiffEventListener>();

	/**
	 * Volatile so a cancel() from another thread is seen by the sprint, item and row loops. Each
	 * loop checks it between rows or items, never in the middle of one.
	 */
	private volatile boolean cancelled = false;
	private CompareConfig config = null;
	private Variable[] globalVariables = null;

	/**
	 * These three options are set only by the constructor. massageObjectForComparison applies them
	 * to both cell values and key values.
	 */
	private boolean trimStrings = false;
	private boolean ignoreCase = false;
	private boolean convertNumbersToDouble = false;

	/**
	 * Set by the setter or built from the configured input handler. When it is non-null and still
	 * has variable sets, each set drives one sprint.
	 */
	private InputSetProvider variableSetProvider;
	
	private final static Logger LOGGER = Logger.getLogger(DiffManager.class);
	
	/**
	 * Stores the configuration and global variables and reads the
	 * comparison options from the diff engine configuration, if present.
	 * @param config
	 * @param globalVariables
	 */
	public DiffManager(CompareConfig config, Variable[] globalVariables) {
		this.config = config;
		this.globalVariables = globalVariables;
		// Without a diff engine configuration all three options stay false, so strings are
		// compared exactly and numbers by their own equals.
		if (config.getDiffEngineConfig() != null) {
			trimStrings = config.getDiffEngineConfig().isTrimStrings();
			ignoreCase = config.getDiffEngineConfig().isIgnoreCase();
			convertNumbersToDouble = config.getDiffEngineConfig().isConvertNumbersToDouble();
		}
	}

	/**
	 * This method is called by the external user. All the public methods on this
	 * class should be called before calling this method. This method should be
	 * called after setting all the parameters required for executing the diff.
	 */
	public void run() {
		// Any exception that escapes compare ends here as a single fatal error, including one
		// thrown after beginProcess; endProcess is then not published.
		try {
			compare(config);	
		} catch (Exception e) {
			LOGGER.error("Unhandled Exception caught - " + e.getMessage(), e);
			publishFatalErrorOccurred(new ProcessingException("FATAL", e.getMessage(), e));	
		}
	}

	public void compare(CompareConfig compareConfig) {

		// Reset at the start so one instance can be run again after a cancel. A cancel() made
		// before this point is therefore lost.
		cancelled = false;

		compareConfig.fillGlobalVariableValues(globalVariables);
		// Global substitution happens only when values were passed in. The substituted config
		// replaces the local reference for the rest of the run, while the config field stays as
		// given.
		if (globalVariables != null) {
			Dialect leftDialect = DialectFactory.getDialect(compareConfig.getLeftConnection().getDialect());
			Dialect rightDialect = DialectFactory.getDialect(compareConfig.getRightConnection().getDialect());

			VariableSubstituterProvider vSubstituterProvider = new VariableSubstituterProviderImpl(compareConfig.getGlobalVariables(), leftDialect, rightDialect);
			compareConfig = compareConfig.substituteVariables(vSubstituterProvider);
		}

		if (compareConfig.getInputHandler() != null) {
			try {
				// The input handler is built by reflection and needs a public no-argument
				// constructor. If construction, init or the sanity check fails, the error is only
				// logged and the run goes on as a single pass.
				variableSetProvider = (InputSetProvider) Class.forName(compareConfig.getInputHandler().getClassName()).newInstance();
				// Replaces any provider passed through setVariableSetProvider. A failure below
				// sets it to null, so a setter-supplied provider is then not used either.
				variableSetProvider.init(compareConfig.getInputHandler().getInitParams());
				
				// Only messages of type ERROR stop the run; warnings are dropped here.
				ValidationMessagesWrapper errors = new ValidationMessagesWrapper(variableSetProvider.doSanityCheck()).filterByType("ERROR"); 
				if (errors.size() > 0) {
					// Errors found. Report them and stop.
					publishFatalErrorOccurred(new ProcessingException("FATAL", errors.getMessagesString(), null));
					// This return comes before output handlers are registered, so only listeners
					// already in the list hear the fatal error, and neither beginProcess nor
					// endProcess is published.
					return;
				}
				
				
			} catch (Exception e) {
				LOGGER.error("Could not register input handler - " + compareConfig.getInputHandler().getClassName(), e);
				variableSetProvider = null;
			}
		}

		// Listeners created from output handlers get their init params as they are registered,
		// before beginProcess is published. Those of an earlier run of this instance are dropped.
		listeners.removeAll(outputHandlerMap.values());
		outputHandlerMap.clear();
		if (compareConfig.getOutputHandlers() != null) {
			for (OutputHandler outputHandler : compareConfig.getOutputHandlers()) {
				try {
					// The class must be a DiffEventListener with a public no-argument constructor.
					// If init throws, the listener is neither added nor mapped, and the remaining
					// handlers are still tried.
					DiffEventListener eventListener = ((DiffEventListener) Class.forName(outputHandler.getClassName()).newInstance());
					eventListener.init(outputHandler.getInitParams());
					addListener(eventListener);
					outputHandlerMap.put(outputHandler, eventListener);
				} catch (Exception e) {
					LOGGER.error("Could not register output listener - " + outputHandler.getClassName(), e);
				}
			}
		}

		// Published once per run, after all listeners are in place.
		publishBeginProcess(compareConfig);

		// Max number of Sprints
		EncodingCipher ec = new EncodingCipher();
		// The limit is the integer parsed from a decrypted fixed string; if it does not parse, the
		// limit stays 1.
		int sl = 1;
		try {
			sl = Integer.valueOf(ec.decrypt("0vGTWatDPDw="));
		} catch (NumberFormatException nfe) {
			// Nothing to do here
		}
		
		// A provider that is present but already empty falls through to a single unsubstituted
		// pass. Example: with a limit of 2 and three sets, sets one and two run, the loop stops
		// with sprints at 2, and the leftover third set triggers the fatal error below.
		if (variableSetProvider != null && variableSetProvider.hasMoreVariableSets()) {
			int sprints = 0;
			while (variableSetProvider.hasMoreVariableSets() && !cancelled && sprints < sl){
				// Per the interface, a set that cannot be read comes back null, and the private
				// compare then runs that sprint without substitution.
				Variable[] variables = variableSetProvider.nextVariableSet();
				compare(compareConfig, variables);
				sprints += 1;
			}
			
			// A set left over once the limit is reached publishes a fatal error after the loop, but
			// endProcess is still published.
			if (sprints >= sl && variableSetProvider.hasMoreVariableSets()) {
				publishFatalErrorOccurred(new ProcessingException("FATAL", ec.decrypt("GKs+CrleIRptSV6d3D8BLTkifMRM/2lvqcpv91epkDgP9g1wVh83U5a/a+sUDqkIi/gIIoetPDH+pLACMkpDOKsgR6py2sWh"), null));
			}
				
		} else {
			// Without a provider, each item is compared once, using the config as substituted with
			// the global variables.
			compare(compareConfig, null);
		}
		
		// Also published after a cancel, with the cancelled flag passed on.
		publishEndProcess(compareConfig);

	}
	
	/**
	 * Runs one sprint. It optionally substitutes the sprint variables into the config and the
	 * output-handler params, loads libraries and drivers, then compares each item between
	 * beginSprint and endSprint. Each sprint builds its own pair of DAOs and closes their
	 * connections in the finally block.
	 */
	private void compare(CompareConfig compareConfig, Variable[] sprintVariables) {

		CompareConfig ccConfig = null;
		// Sprint values are filled into the config passed in, which already carries the global
		// substitution when globals were given.
		compareConfig.fillSprintVariableValues(sprintVariables);

		if (sprintVariables != null) {
			Dialect leftDialect = DialectFactory.getDialect(compareConfig.getLeftConnection().getDialect());
			Dialect rightDialect = DialectFactory.getDialect(compareConfig.getRightConnection().getDialect());

			VariableSubstituterProvider vSubstituterProvider = new VariableSubstituterProviderImpl(compareConfig.getSprintVariables(), leftDialect, rightDialect);
			// Only ccConfig is used for the rest of this sprint; the next sprint substitutes
			// again, starting from compareConfig.
			ccConfig = compareConfig.substituteVariables(vSubstituterProvider);
			
			// Each output listener is re-initialised per sprint with its handler's params,
			// substituted through the default-dialect substituter. Sanity errors are only logged,
			// and the listener keeps receiving events.
			for (OutputHandler outputHandler : outputHandlerMap.keySet()) {
				OutputHandler ohSubstituted = outputHandler.substituteVariables(vSubstituterProvider.getDefaultDialectVariableSubstituter());
				DiffEventListener eventListener = outputHandlerMap.get(outputHandler);
				eventListener.init(ohSubstituted.getInitParams());
				
				ValidationMessagesWrapper errors = new ValidationMessagesWrapper(eventListener.doSanityCheck()).filterByType("ERROR");

				if (errors.size() > 0) {
					LOGGER.error(errors.getMessagesString());
				}
			}

		} else {
			// Without sprint variables, the config is used as given and output listeners keep the
			// params from registration.
			ccConfig = compareConfig;
		}

		publishBeginSprint(ccConfig);

		ConnectionParam leftConnection = ccConfig.getLeftConnection();
		ConnectionParam rightConnection = ccConfig.getRightConnection();

		// Jars and driver classes are loaded before the DAOs are built. Load failures are
		// published as errors, and the sprint still goes on.
		if (ccConfig.getLibraryJars() != null) {
			loadLibraryJars(ccConfig.getLibraryJars());
		}

		if (ccConfig.getJdbcDriverClasses() != null) {
			loadJdbcDriverClasses(ccConfig.getJdbcDriverClasses());
		}

		DiffDao leftDao = new DiffDao(leftConnection);
		DiffDao rightDao = new DiffDao(rightConnection);
		// Records that the item limit stopped the loop, so the fatal error can be published after
		// the connections are closed.
		boolean ile = false;
		EncodingCipher ec = new EncodingCipher();
		// Max number of Items to compare per sprint.
		int il = 1;
		try {
			// Uses the same decryption as the sprint limit and also defaults to 1 when the result
			// does not parse.
			il = Integer.valueOf(ec.decrypt("0vGTWatDPDw="));
		} catch (NumberFormatException nfe) {
			// Nothing to do here
		}
		
		try {
			for (int i = 0; i < ccConfig.getComparedItems().length && !cancelled; i++) {
			
				// Example: with 3 items and a limit of 2, items 0 and 1 are compared and the loop
				// breaks at i equal to 2. endSprint is still published, and the fatal error
				// follows.
				if (i >= il) {
					ile = true;
					break;
				}
			
				ComparedItem comparedItem = ccConfig.getComparedItems()[i];

				String keys 							= comparedItem.getKeys();
				String ignoredFields 					= comparedItem.getIgnoredFields();
				RelationalData lrd						= comparedItem.getLeftRelData();
				// The left side must name a table or SQL; the right side may be left out.
				if (lrd != null && !lrd.isEmpty()) {
					RelationalData rrd					= comparedItem.getRightRelData();
					// With no right-hand source, the right side reads the same table definition as the
					// left, over the right connection; the item names it as its right data for the
					// listeners.
					if (rrd == null || rrd.isEmpty()) {
						// Since both sides then share one object, SQL built below for the left is
						// found non-empty on the right and reused, rather than built by rightDao.
						rrd = lrd;
						comparedItem.setRightRelData(rrd);
					}
	
					boolean setSqlSuccess = true;
					ProcessingException eToPublish = null;
					try {
						// SQL is built from the keys and ignored fields only when none was given,
						// and it is stored back on the relational data object.
						if (lrd.getSql() == null || lrd.getSql().trim().length() == 0) {
							lrd.setSql(leftDao.buildSql(keys, ignoredFields, lrd));
						} 
						if (rrd.getSql() == null || rrd.getSql().trim().length() == 0) {
							rrd.setSql(rightDao.buildSql(keys, ignoredFields, rrd));
						}
					} catch (ProcessingException e) {
						// A build failure is held so that beginDiff can still be published first.
						// Every item the loop reaches gets a beginDiff and an endDiff.
						setSqlSuccess = false;
						eToPublish = e;
					}
				
					publishBeginDiff(leftConnection, rightConnection, comparedItem);
					if (setSqlSuccess) {
						ResultSet leftRs 						= null;
						ResultSet rightRs 						= null;
						try {
							leftRs 								= leftDao.getData(lrd);
							rightRs 							= rightDao.getData(rrd);
							// A ProcessingException from reading or comparing is reported as an
							// ordinary error, and the loop goes on to the next item. Both result
							// sets are closed either way, even when only the left was opened.
							findDifferences(comparedItem, lrd, leftRs, rrd, rightRs);
						} catch (ProcessingException pe) {
							publishErrorOccurred(pe);
						} finally {
							leftDao.closeResultSet(leftRs);
							rightDao.closeResultSet(rightRs);
						}
					} else {
						// The SQL was not created successfully
						publishErrorOccurred(eToPublish);
					}
				} else {
					// Table names must be specified in the configuration file.
					// There cannot be any comparison if no SQL or table name is specified for left hand side.
					publishBeginDiff(leftConnection, rightConnection, comparedItem);
					publishErrorOccurred(new ProcessingException("INV-INPUT", "Table Name or Sql must be specified for left item for comparison", new Exception("")));
				}
			
				publishEndDiff(leftConnection, rightConnection, comparedItem);

			}

			// Published also after a cancel or when the item limit is hit, but not when an
			// exception other than ProcessingException escapes the loop.
			publishEndSprint(ccConfig);
		} finally {
			// Connections are closed only after endSprint is published to listeners, and also when
			// the pass fails.
			leftDao.closeConnection();
			rightDao.closeConnection();
		}
		
		// Published after endSprint and after both connections are closed.
		if (ile) {
			publishFatalErrorOccurred(new ProcessingException("FATAL", ec.decrypt("GKs+CrleIRptSV6d3D8BLTkifMRM/2lvfFMQ3mkypvqWJe8t7mAvXb2E42KHVvDJDMo5aIqXQGnYrJRsRYcIqsU616TO4cqeKD+f960T3Yk="), null));
		}

	}

	/**
	 * Takes the compared item as input along with left and right ResultSet objects.
	 * 
	 * It walks through left and right ResultSet objects and compares each row
	 * matching the keys of corresponding rows in the ResultSet objects. It computes
	 * the matches and mismatches and publishes the output messages to registered
	 * listeners.
	 * 
	 * @param item
	 * @param lrd
	 * @param leftRs
	 * @param rrd
	 * @param rightRs
	 * @throws ProcessingException
	 */
	private void findDifferences(ComparedItem item, RelationalData lrd,
			ResultSet leftRs, RelationalData rrd, ResultSet rightRs)
			throws ProcessingException {

		// Names in the key and ignored lists are matched by exact string equality against the
		// column names the driver reports.
		List<String> keyList 								= Util.csv2List(item.getKeys());
		List<String> ignoreList  							= Util.csv2List(item.getIgnoredFields());

		try {
			
			// Both cursors move to their first row before the metadata is read. If either side is
			// empty, the merge loop is skipped and only the tail loops run.
			boolean leftHasMore								= leftRs.next();
			boolean rightHasMore							= rightRs.next();

			boolean readLeft								= false;
			boolean readRight								= false;
			
			Map<String, Object> leftData					= null;
			Map<String, Object> rightData					= null;

			List<String> allColumns 						= new ArrayList<String>();
			List<String> leftColumns						= new ArrayList<String>();
			List<String> rightColumns 						= new ArrayList<String>();
			
			// allColumns is the union of the non-key, non-ignored columns: left columns in
			// result-set order, then right-only columns appended. Example: left A,B and right B,C
			// give A,B,C.
			for (int i = 1; i <= leftRs.getMetaData().getColumnCount(); i++) {
				String columnName							= leftRs.getMetaData().getColumnName(i);
				if (!keyList.contains(columnName) && !ignoreList.contains(columnName)) {
					leftColumns.add(columnName);
					if (!allColumns.contains(columnName)) {
						allColumns.add(columnName);	
					}
				}
			}

			for (int i = 1; i <= rightRs.getMetaData().getColumnCount(); i++) {
				String columnName							= rightRs.getMetaData().getColumnName(i);
				if (!keyList.contains(columnName) && !ignoreList.contains(columnName)) {
					rightColumns.add(columnName);
					if (!allColumns.contains(columnName)) {
						allColumns.add(columnName);	
					}
				}
			}
			
			// The merge assumes both sides arrive sorted ascending on the key columns in key-list
			// order. The side with the smaller key is reported alone and advanced; equal keys are
			// compared and both sides advance. Example: left keys 1,2,4 and right keys 2,3,4 give
			// 1 only in left, 2 compared, 3 only in right, 4 compared.
			while (leftHasMore && rightHasMore && !cancelled) {
				
				// The read flags keep a row's map while only the other side advances, so each row
				// is converted once, however many rows from the other side pass it.
				if (!readLeft) {
					leftData 								= getResultSetDataAsMap(leftRs);
					readLeft								= true;
				}

				if (!readRight) {
					rightData 								= getResultSetDataAsMap(rightRs);
					readRight								= true;
				}

				// With no key columns, compareKeys returns 0, so rows are simply paired by
				// position.
				int keyComparisonResult 					= compareKeys(keyList, leftData, rightData);

				if (keyComparisonResult < 0) {
					publishOnlyInLeft(buildKeyFieldMap(keyList, leftData), buildDiffItems(keyList, ignoreList, allColumns, leftColumns, rightColumns, leftData, CellComparisonResult.ONLY_IN_LEFT));
					leftHasMore 							= leftRs.next();
					readLeft								= false;
				} else if (keyComparisonResult > 0) {
					publishOnlyInRight(buildKeyFieldMap(keyList, rightData), buildDiffItems(keyList, ignoreList, allColumns, leftColumns, rightColumns, rightData, CellComparisonResult.ONLY_IN_RIGHT));
					rightHasMore							= rightRs.next();
					readRight								= false;
				} else {
					RowComparisonResult rowComparisonResult = buildDiffItems(keyList, ignoreList, allColumns, leftData, rightData);
					if (rowComparisonResult.getDiffType() == CellComparisonResult.MATCHED) {
						publishMatched(buildKeyFieldMap(keyList, leftData), rowComparisonResult);
					} else {
						publishDifferenceFound(buildKeyFieldMap(keyList, leftData), rowComparisonResult);
					}

					leftHasMore 							= leftRs.next();
					readLeft								= false;
					rightHasMore							= rightRs.next();
					readRight								= false;
				}

			}

			// Once one side is exhausted, every remaining row of the other side is reported alone;
			// a cancel stops this too.
			if (leftHasMore && !cancelled) {
				while (leftHasMore && !cancelled) {
					if (!readLeft) {
						leftData 							= getResultSetDataAsMap(leftRs);
						readLeft							= true;
					}
					publishOnlyInLeft(buildKeyFieldMap(keyList, leftData), buildDiffItems(keyList, ignoreList, allColumns, leftColumns, rightColumns, leftData, CellComparisonResult.ONLY_IN_LEFT));
					leftHasMore 							= leftRs.next();
					readLeft								= false;
				}
			}

			if (rightHasMore && !cancelled) {
				while (rightHasMore && !cancelled) {
					if (!readRight) {
						rightData 							= getResultSetDataAsMap(rightRs);
						readRight							= true;
					}
					publishOnlyInRight(buildKeyFieldMap(keyList, rightData), buildDiffItems(keyList, ignoreList, allColumns, leftColumns, rightColumns, rightData, CellComparisonResult.ONLY_IN_RIGHT));
					rightHasMore							= rightRs.next();
					readRight								= false;
				}
			}
		} catch (SQLException sqle) {
			LOGGER.error(sqle.getMessage(), sqle);
			// SQL errors are logged and rethrown as a DB-ERR ProcessingException, which the sprint
			// loop publishes as an item error.
			throw new ProcessingException("DB-ERR", "SQLException occurred in findDifferences", sqle);
		}

	}

	/**
	 * Builds one map per row, keyed by column name in result-set order. getObject keeps the
	 * driver's own Java type, which decides equality when numbers are not converted.
	 */
	private Map<String, Object> getResultSetDataAsMap(ResultSet rs) throws SQLException {
		Map<String, Object> resultSetMap 					= new LinkedHashMap<String, Object>();
		String columnName;
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			columnName 										= rs.getMetaData().getColumnName(i);
			resultSetMap.put(columnName, rs.getObject(columnName));
		}
		return resultSetMap;
	}

	/**
	 * Listeners added here stay across runs; only those built from output handlers are removed at
	 * the start of the next compare.
	 */
	public void addListener(DiffEventListener listener) {
		listeners.add(listener);
	}

	private void publishBeginProcess(CompareConfig config) {
		for (DiffEventListener listener : listeners) {
			listener.beginProcess(config);
		}
	}

	/**
	 * The flag passed is the value at the end of the run, so listeners see true after any cancel.
	 */
	private void publishEndProcess(CompareConfig config) {
		for (DiffEventListener listener : listeners) {
			listener.endProcess(config, cancelled);
		}
	}

	private void publishFatalErrorOccurred(ProcessingException processingException) {
		for (DiffEventListener listener : listeners) {
			listener.fatalErrorOccured(processingException);
		}
	}

	private void publishBeginSprint(CompareConfig config) {
		for (DiffEventListener listener : listeners) {
			listener.beginSprint(config);
		}
	}

	private void publishEndSprint(CompareConfig config) {
		for (DiffEventListener listener : listeners) {
			listener.endSprint(config, cancelled);
		}
	}

	private void publishBeginDiff(ConnectionParam leftConnection,
			ConnectionParam rightConnection, ComparedItem item) {
		for (DiffEventListener listener : listeners) {
			listener.beginDiff(leftConnection, rightConnection, item);
		}
	}

	private void publishEndDiff(ConnectionParam leftConnection,
			ConnectionParam rightConnection, ComparedItem item) {
		for (DiffEventListener listener : listeners) {
			listener.endDiff(leftConnection, rightConnection, item);
		}
	}

	/**
	 * keyMap holds only the key columns, in key-list order, as built by buildKeyFieldMap.
	 */
	private void publishOnlyInLeft(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		for (DiffEventListener listener : listeners) {
			listener.onlyInLeft(keyMap, rowComparisonResult);
		}
	}

	private void publishOnlyInRight(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		for (DiffEventListener listener : listeners) {
			listener.onlyInRight(keyMap, rowComparisonResult);
		}
	}

	private void publishDifferenceFound(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		for (DiffEventListener listener : listeners) {
			listener.differenceFound(keyMap, rowComparisonResult);
		}
	}

	private void publishMatched(Map<String, Object> keyMap,
			RowComparisonResult rowComparisonResult) {
		for (DiffEventListener listener : listeners) {
			listener.matched(keyMap, rowComparisonResult);
		}
	}

	private void publishErrorOccurred(ProcessingException processingException) {
		for (DiffEventListener listener : listeners) {
			listener.errorOccurred(processingException);
		}
	}

	/**
	 * Builds a result for a row that exists on one side only. Cells of types ONLY_IN_LEFT and
	 * ONLY_IN_RIGHT carry the row's value; columns missing on one side are marked FIELD_ONLY_IN_LEFT
	 * or FIELD_ONLY_IN_RIGHT.
	 */
	private RowComparisonResult buildDiffItems(List<String> keyList, List<String> ignoredList, List<String> allColumns, List<String> leftColumns, List<String> rightColumns, Map<String, Object> rsDataMap, int diffType) {

		RowComparisonResult rowComparisonResult = new RowComparisonResult();
		rowComparisonResult.setDiffType(diffType);
		
		for (String columnName : allColumns) {
			if (!ignoredList.contains(columnName) && !keyList.contains(columnName)) {
				CellComparisonResult cellComparisonResult = new CellComparisonResult();
				// Example for an ONLY_IN_LEFT row with left columns A,B and right columns B,C: A
				// is FIELD_ONLY_IN_LEFT with the left value, B is ONLY_IN_LEFT with the left
				// value, and C is FIELD_ONLY_IN_RIGHT with an empty left value.
				if (!rightColumns.contains(columnName)) {
					cellComparisonResult.setType(CellComparisonResult.FIELD_ONLY_IN_LEFT);
				} else if (!leftColumns.contains(columnName)) {
					cellComparisonResult.setType(CellComparisonResult.FIELD_ONLY_IN_RIGHT);
				} else {
					cellComparisonResult.setType(diffType);
				}
				cellComparisonResult.setFieldName(columnName);
				if (diffType == CellComparisonResult.ONLY_IN_LEFT) {
					if (cellComparisonResult.getType() == CellComparisonResult.FIELD_ONLY_IN_RIGHT) {
						cellComparisonResult.setLeftValue("");
					} else {
						// A null column value becomes the text "null" through String.valueOf.
						cellComparisonResult.setLeftValue(String.valueOf(rsDataMap.get(columnName)));
					}
				} else if (diffType == CellComparisonResult.ONLY_IN_RIGHT) {
					if (cellComparisonResult.getType() == CellComparisonResult.FIELD_ONLY_IN_LEFT) {
						cellComparisonResult.setRightValue("");
					} else {
						cellComparisonResult.setRightValue(String.valueOf(rsDataMap.get(columnName)));
					}
				}
				rowComparisonResult.add(cellComparisonResult);
			}
		}
		
		return rowComparisonResult;
		
	}

	/**
	 * Values come from the row map, so a key column missing from the row maps to null.
	 */
	private Map<String, Object> buildKeyFieldMap(List<String> keyList, Map<String, Object> rsDataMap) {
		Map<String, Object> fieldMap 						= new LinkedHashMap<String, Object>();
		for (String columnName : keyList) {
			fieldMap.put(columnName, rsDataMap.get(columnName));
		}
		return fieldMap;
	}

	/**
	 * Compares one matched row cell by cell. The row becomes DIFFERENT as soon as any cell differs
	 * or exists on one side only.
	 */
	private RowComparisonResult buildDiffItems(List<String> keyList, List<String> ignoreList, List<String> allColumns, Map<String, Object> leftRsDataMap, Map<String, Object> rightRsDataMap) {

		RowComparisonResult rowComparisonResult = new RowComparisonResult();
		rowComparisonResult.setDiffType(CellComparisonResult.MATCHED);

		for (String columnName : allColumns) {
			if ((keyList.contains(columnName)) || (ignoreList.contains(columnName))) {
				continue; // Ignore key columns and ignored columns
			} else {

				// The presence checks look at the row maps, which hold every column of each result
				// set, key and ignored columns included.
				if (!rightRsDataMap.keySet().contains(columnName)) {
					CellComparisonResult cellComparisonResult 	= new CellComparisonResult();
					cellComparisonResult.setType(CellComparisonResult.FIELD_ONLY_IN_LEFT);
					cellComparisonResult.setFieldName(columnName);
					cellComparisonResult.setLeftValue(String.valueOf(leftRsDataMap.get(columnName)));
					cellComparisonResult.setRightValue("");
					rowComparisonResult.setDiffType(CellComparisonResult.DIFFERENT);
					rowComparisonResult.add(cellComparisonResult);
					continue;
				}

				if (!leftRsDataMap.keySet().contains(columnName)) {
					CellComparisonResult cellComparisonResult 	= new CellComparisonResult();
					cellComparisonResult.setType(CellComparisonResult.FIELD_ONLY_IN_RIGHT);
					cellComparisonResult.setFieldName(columnName);
					cellComparisonResult.setLeftValue("");
					cellComparisonResult.setRightValue(String.valueOf(rightRsDataMap.get(columnName)));
					rowComparisonResult.setDiffType(CellComparisonResult.DIFFERENT);
					rowComparisonResult.add(cellComparisonResult);
					continue;
				}

				Object leftObject 								= leftRsDataMap.get(columnName);
				Object rightObject 								= rightRsDataMap.get(columnName);

				CellComparisonResult cellComparisonResult 		= new CellComparisonResult();
				cellComparisonResult.setFieldName(columnName);

				// Example: with convertNumbersToDouble, an Integer 5 and a Long 5 both become
				// Double 5.0 and match. Without it, Integer.equals(Long) is false and the cell is
				// DIFFERENT.
				leftObject 										= massageObjectForComparison(leftObject);
				rightObject 									= massageObjectForComparison(rightObject);

				if (leftObject == rightObject) // Same reference, including both null
				{
					cellComparisonResult.setType(CellComparisonResult.MATCHED);
				} else if ((leftObject != null && !leftObject.equals(rightObject))
						|| (rightObject != null && !rightObject.equals(leftObject))) {
					// Reached when either non-null side's equals rejects the other, which includes
					// one side being null; for example, null against "x" fails "x".equals(null).
					cellComparisonResult.setType(CellComparisonResult.DIFFERENT);
					rowComparisonResult.setDiffType(CellComparisonResult.DIFFERENT);
				} else {
					cellComparisonResult.setType(CellComparisonResult.MATCHED);
				}

				// The reported values are the raw ones, not the massaged ones. With trimStrings
				// and ignoreCase on, a cell can match while showing "abc " against "ABC".
				cellComparisonResult.setLeftValue(String.valueOf(leftRsDataMap.get(columnName)));
				cellComparisonResult.setRightValue(String.valueOf(rightRsDataMap.get(columnName)));
				rowComparisonResult.add(cellComparisonResult);

			}
		}

		return rowComparisonResult;
	}

	/**
	 * Each value is handled on its own: upper-cased first, then trimmed, both only for Strings,
	 * and Numbers become Double only when that option is on. Null is returned unchanged. Example:
	 * " ab " with both string options becomes "AB".
	 */
	private Object massageObjectForComparison(Object inObj) {
		Object outObj 										= inObj;
		if (inObj == null) {
			return outObj;
		}

		if (ignoreCase) {
			if (outObj instanceof String) {
				outObj 										= ((String) outObj).toUpperCase();
			}
		}

		if (trimStrings) {
			if (outObj instanceof String) {
				outObj 										= ((String) outObj).trim();
			}
		}

		if (convertNumbersToDouble) {
			if (outObj instanceof Number) {
				outObj 										= new Double(((Number) outObj).doubleValue());
			}
		}

		return outObj;
	}

	/**
	 * Returns the first non-zero compareTo over the key columns in key-list order; a negative
	 * result means the left row sorts first. A null or non-Comparable key leaves that key counted
	 * as equal, so the next key decides. Example: keys ID,NAME with left 1,"a" and right 1,"b" and
	 * ignoreCase on give 0 for ID, then "A" against "B" is negative.
	 */
	private int compareKeys(List<String> keyList, Map<String, Object> leftRsDataMap,
			Map<String, Object> rightRsDataMap) {

		int cr												= 0;
		for (int i = 0; i < keyList.size(); i++) {
			Object leftKey 									= massageObjectForComparison(leftRsDataMap.get(keyList.get(i)));
			Object rightKey 								= massageObjectForComparison(rightRsDataMap.get(keyList.get(i)));

			if (leftKey instanceof Comparable && rightKey instanceof Comparable) {
				if (leftKey != null) {
					cr 										= ((Comparable) leftKey).compareTo(rightKey);
				} else if (rightKey != null) {
					cr 										= -1 * ((Comparable) rightKey).compareTo(leftKey);
				}
			}

			if (cr != 0) {
				break;
			}
		}

		return cr;
	}

	/**
	 * Blank or null entries are skipped. Each failing jar is logged and published as a LIB-ERR
	 * error, and the rest are still tried.
	 */
	private void loadLibraryJars(String[] jarFileNames) {

		for (String jarFileName : jarFileNames) {
			try {
				if (jarFileName != null && jarFileName.trim().length() > 0) {
					Util.addFileToSystemClassPath(jarFileName.trim());
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				publishErrorOccurred(new ProcessingException("LIB-ERR", "Unable to load the library - " + jarFileName.trim(), e));
			}
		}

	}

	/**
	 * Class.forName loads and initialises each named class, which is how classic JDBC drivers
	 * register with DriverManager. Failures are published per class, and the loop continues.
	 */
	private void loadJdbcDriverClasses(String[] classFileNames) {

		for (String classFileName : classFileNames) {
			try {
				if (classFileName != null && classFileName.trim().length() > 0) {
					Class.forName(classFileName.trim());
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				publishErrorOccurred(new ProcessingException("LIB-ERR", "Unable to load the class " + classFileName, e));
			}
		}

	}

	/**
	 * Only sets the flag; running loops notice it at their next row, item or sprint check.
	 * endSprint and endProcess then carry cancelled as true.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Must be set before run, and it is replaced when the config names an input handler.
	 */
	public void setVariableSetProvider(InputSetProvider variableSetProvider) {
		this.variableSetProvider = variableSetProvider;
	}
	
}
