/*
 * Orders FileInfo entries by lastModified ascending, oldest first; explicit comparisons avoid the
 * overflow that subtracting two longs into an int would risk.
 */
package com.draritra.android.zbm.chsh.other;

import java.util.Comparator;

public class FileOrderByCreatetime implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo file1, FileInfo file2) {
		if (file1.lastModified < file2.lastModified) {
            return -1;
        } else if (file1.lastModified > file2.lastModified) {
            return 1;
        } else {
            return 0;
        }
	}

}
