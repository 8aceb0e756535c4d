/*
 * Keeps the counts of each compared item of a sprint, keyed by item name. Every method goes
 * through getItemDiffSummary, so the first mention of a name creates its entry. add overwrites the
 * error flag and all four counts at once, while the increment methods and setErrorOccured change
 * one field and leave the rest alone.
 */
package com.beltalio.diffr.business;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts of each compared item of a sprint, in the order the items were first seen.
 */
public class SprintSummary implements Iterable<SprintSummary.ItemDiffSummary> {
	/**
	 * LinkedHashMap keeps the order in which names were first inserted. A later add for the same
	 * name changes the values but not the position, and a null name is accepted as a key.
	 */
	private Map<String, ItemDiffSummary> items = new LinkedHashMap<String, ItemDiffSummary>();

	/**
	 * Replaces rather than adds: after two incrementMatched("T") calls, add("T", false, 0, 1, 0,
	 * 0) leaves matched at 0 and differred at 1.
	 */
	public void add(String name, boolean errored, int matched, int differred, int onlyInLeft, int onlyInRight) {
		ItemDiffSummary item = getItemDiffSummary(name);
		item.errored = errored;
		item.matched = matched;
		item.differred = differred;
		item.onlyInLeft = onlyInLeft;
		item.onlyInRight = onlyInRight;
	}

	public void incrementMatched(String name) {
		getItemDiffSummary(name).matched++;
	}
	public void incrementDiffered(String name) {
		getItemDiffSummary(name).differred++;
	}
	public void incrementOnlyInLeft(String name) {
		getItemDiffSummary(name).onlyInLeft++;
	}
	public void incrementOnlyInRight(String name) {
		getItemDiffSummary(name).onlyInRight++;
	}
	public void setErrorOccured(String name) {
		getItemDiffSummary(name).errored = true;
	}

	/**
	 * An item not seen before is added with zero counts.
	 */
	public ItemDiffSummary getItemDiffSummary(String name) {
		ItemDiffSummary item = items.get(name);
		if (item == null) {
			item = new ItemDiffSummary(name);
			items.put(name, item);
		}
		return item;
	}

	public Iterator<ItemDiffSummary> iterator() {
		return items.values().iterator();
	}

	/**
	 * The outer class writes these private fields directly. Code outside the package can only read
	 * them through the getters, and the package-private constructor limits creation to this
	 * package.
	 */
	public static class ItemDiffSummary {
		private String name;
		private boolean errored;
		private int matched;
		private int differred;
		private int onlyInLeft;
		private int onlyInRight;

		ItemDiffSummary(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
		public boolean isErrored() {
			return errored;
		}
		public int getMatched() {
			return matched;
		}
		public int getDifferred() {
			return differred;
		}
		public int getOnlyInLeft() {
			return onlyInLeft;
		}
		public int getOnlyInRight() {
			return onlyInRight;
		}
	}
}
