/*
 * Reads a UTF-8 text file into a list of lines and appends one line to a file. Both methods close
 * their stream in finally and print I/O errors instead of throwing them.
 */
package com.melrario.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * The lines of a UTF-8 text file, in file order. A missing file gives an empty list; the
	 * list may be changed by the caller.
	 */
	public static List<String> getLinesfromfile(File file) {
		List<String> lines = new ArrayList<String>();
		if (!file.exists()) {
			return lines;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			// readLine drops line endings, a last line without a newline is still returned, and an
			// empty file gives an empty list.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	/**
	 * Appends the content as one line at the end of a UTF-8 text file, creating the file if
	 * needed.
	 */
	public static void appendContent2file(File file, String content) {
		Writer writer = null;
		try {
			// true opens the file in append mode. A missing file is created, but missing parent
			// directories are not.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(content);
			// The added newline lets getLinesfromfile return the content as one line, unless the
			// content itself holds line breaks.
			writer.write("\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
