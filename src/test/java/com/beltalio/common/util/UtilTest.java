/*
 * Tests ZipUtil.unzip and Util.copyClasspathResourceToFileSystem against a TemporaryFolder, which
 * JUnit creates fresh for each test and deletes afterwards. Zip input is built in memory by zip(),
 * so each extracted file is expected to hold its own entry name as UTF-8 text.
 */
package com.beltalio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.beltalio.common.exception.ProcessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * A zip of the named entries, each file holding its own name; names ending in / are folders.
	 */
	private static ZipInputStream zip(String... names) throws Exception {
		// The archive is written to a byte array and read back from it, so no zip file is needed
		// on disk.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			// Folder entries are written with no data.
			if (!name.endsWith("/")) {
				out.write(name.getBytes("UTF-8"));
			}
			out.closeEntry();
		}
		out.close();
		return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void unzipMakesTheFoldersOfItsEntriesAndThrowsWhatFails() throws Exception {
		// "css/" has its own entry but "img/" does not, so this also checks that unzip creates the
		// folder of a file entry by itself.
		ZipUtil.unzip(zip("css/", "css/diffr.css", "img/logo.png"), folder.getRoot().getPath());
		assertEquals("css/diffr.css", read(new File(folder.getRoot(), "css/diffr.css")));
		assertEquals("img/logo.png", read(new File(folder.getRoot(), "img/logo.png")));

		// A plain file named blocked sits where the entry needs a folder, so unzip must fail with
		// an IOException.
		folder.newFile("blocked");
		try {
			ZipUtil.unzip(zip("blocked/a.txt"), folder.getRoot().getPath());
			fail("a file where the entry's folder belongs must fail the extraction");
		} catch (IOException e) {
			// as expected
		}
	}

	@Test
	public void copiesAClasspathResourceAndRefusesAMissingOne() throws Exception {
		String root = folder.getRoot().getPath();
		Util.copyClasspathResourceToFileSystem("resources/configs.txt", root);
		// resources/configs.txt must be on the test classpath with exactly this content, and the
		// copy keeps the resource's relative path under root.
		assertEquals("compare-one-table.xml\n", read(new File(root, "resources/configs.txt")));

		// The FileWriter works only because the copy above created the resources folder, so the
		// order of these steps matters.
		File existing = new File(root, "resources/none.txt");
		FileWriter writer = new FileWriter(existing);
		writer.write("kept");
		writer.close();
		try {
			Util.copyClasspathResourceToFileSystem("resources/none.txt", root);
			fail("a missing resource must be refused");
		} catch (ProcessException e) {
			// Besides being refused, the missing resource must leave the existing file's content
			// untouched.
			assertEquals("kept", read(existing));
		}
	}
}
