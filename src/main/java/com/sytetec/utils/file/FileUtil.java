package com.sytetec.utils.file;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Text file helpers.
 */
public class FileUtil {

	/** The lines of an asset text file (UTF-8). */
	public static List<String> readAssetFile(Context context, String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	/** Appends data and a line break to the file at path (UTF-8), creating it if needed. */
	public static void writeTxtFile(String data, String path) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
		try {
			writer.write(data + "\n");
		} finally {
			writer.close();
		}
	}
}
