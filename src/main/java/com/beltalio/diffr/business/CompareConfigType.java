package com.beltalio.diffr.business;

/**
 * An entry of the config chooser: a packaged config or the custom file.
 */
public class CompareConfigType {
	private String name;
	private String description;
	private String fileName;
	private boolean packaged;

	/**
	 * packaged is true for a config shipped with the application and false for the custom file.
	 */
	public CompareConfigType(String name, String description, String fileName, boolean packaged) {
		this.name = name;
		this.description = description;
		this.fileName = fileName;
		this.packaged = packaged;
	}

	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getFileName() {
		return fileName;
	}
	public boolean isPackaged() {
		return packaged;
	}
	/**
	 * The name is what the combo box shows.
	 */
	public String toString() {
		// The combo box shows whatever this returns.
		return name;
	}
}
