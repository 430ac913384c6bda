/*
 * Tests Decompress.unzipToCacheFile on zips built in a temporary folder. A nested archive is
 * expanded with each file holding its entry's name, and entries that climb out of the output
 * folder make it return false with nothing written.
 */
package com.pririzo.resource.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecompressTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each entry's content is its own name in UTF-8, so a file's bytes show which entry produced
	 * it.
	 */
	private File zip(String... names) throws Exception {
		final File file = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void unzipsNestedEntriesUnderTheOutputDirectory() throws Exception {
		final File out = tmp.newFolder("cache");
		// "img/" is a directory entry, while "_sys_/k_version" has none, so its parent folder must
		// be created while unpacking.
		assertTrue(Decompress.unzipToCacheFile(zip("img/", "img/a/b.png", "_sys_/k_version"), out));
		assertEquals("img/a/b.png", new String(Files.readAllBytes(new File(out, "img/a/b.png").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(out, "_sys_/k_version").isFile());
	}

	/** An entry resolving outside the output directory, also a sibling sharing its name's prefix, fails the unzip unwritten. */
	@Test
	public void refusesEntriesThatEscapeTheOutputDirectory() throws Exception {
		final File out = tmp.newFolder("cache");
		assertFalse(Decompress.unzipToCacheFile(zip("../evil.txt"), out));
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		// The output folder is …/cache and this entry resolves to …/cache2/evil.txt. That path
		// string starts with the folder's path, so a plain prefix test would let it through.
		assertFalse(Decompress.unzipToCacheFile(zip("../cache2/evil.txt"), out));
		assertFalse(new File(tmp.getRoot(), "cache2/evil.txt").exists());
	}
}
