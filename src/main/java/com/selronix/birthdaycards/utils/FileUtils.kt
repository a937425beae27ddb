/*
 * Deletes one file through its canonical path, or a whole directory with its contents.
 */
package com.selronix.birthdaycards.utils

import java.io.File

class FileUtils {
	companion object {
		fun deleteFile(file: File) {
			file.canonicalFile.delete()
		}

		fun deleteFolderAndFiles(dir: File) {
			dir.deleteRecursively()
		}
	}
}
