package org.ralravo.wow.Upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.ralravo.wow.Lib.LogFile;

/**
 * A file to upload and the one stream it is read through; the stream is null when the file
 * cannot be opened.
 */
public class FormFile {
	private File file;
	private InputStream inStream;

	public FormFile(File file) {
		this.file = file;
		try {
			// The stream is opened when the object is built and is not closed in this class.
			// Whoever reads it owns closing it.
			inStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			LogFile.v("FormFile: cannot open " + file + ": " + e.getMessage());
		}
	}

	public File getFile() {
		return file;
	}

	public InputStream getInStream() {
		return inStream;
	}
}
