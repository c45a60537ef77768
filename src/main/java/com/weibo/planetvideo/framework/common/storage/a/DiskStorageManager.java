/*
 * Implements StorageManager on the app's external files directory: preferences come straight from
 * the Context, while objects are Java-serialized under external/data/strategy/user/name/filename.
 * getFile builds every such path and first checks that storage is mounted and has space, so loads
 * and saves fail with IOException when it does not. cleanUp sweeps the strategy folders: temp is
 * emptied, expired drops entries older than seven days, limit is emptied once its total grows too
 * large, and keep is left alone.
 */
package com.weibo.planetvideo.framework.common.storage.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.planetvideo.framework.account.PassbookProvider;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.exception.ExternalStorageUnavailableException;
import com.weibo.planetvideo.framework.exception.NoFreeSpaceException;
import com.weibo.planetvideo.framework.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DiskStorageManager implements StorageManager {

    private Context context;

    public DiskStorageManager(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_APPEND);
    }
    
    @Override
	public SharedPreferences getUserPreferences(String name, PassbookProvider userController) {
        final String filename = buildPrefsName(name, userController);
        return context.getSharedPreferences(filename, Context.MODE_APPEND );
    }

	/**
	 * With a provider the file name is prefixed by its passbook, e.g. passbook "abc" and name
	 * "settings" give "abc_settings"; without one every user shares the plain name.
	 */
	private String buildPrefsName(String name, PassbookProvider userController) {
		return userController != null ? userController.getPassbook() + "_" + name : name;
	}

	/**
	 * A null strategy matches none of the == checks and falls back to "temp", the same folder as
	 * TEMP.
	 */
	private String strategyDir(STRATEGY key) {
		return key == STRATEGY.TEMP ? "temp" : key == STRATEGY.EXPIRED ? "expired"
				: key == STRATEGY.LIMIT ? "limit" : key == STRATEGY.KEEP ? "keep" : "temp";
	}

	/**
	 * Objects stored without a provider share the "alluser" folder.
	 */
	private String userDir(PassbookProvider userController) {
		return userController != null ? userController.getPassbook() : "alluser";
	}

	/**
	 * Null or empty names map to "default", so the folder segment is never blank.
	 */
	private String normalizeName(final String name) {
		return TextUtils.isEmpty(name) ? "default" : name;
	}
	
	private String baseDir(STRATEGY strategy) {
		return externalPath() + dataRoot() + "/" + strategyDir(strategy) + "/";
	}

	/**
	 * Trace: provider null, name "", filename "a.bin" and LIMIT give
	 * external/data/limit/alluser/default/a.bin. Neither the file nor its folders are created
	 * here; saveObject does that.
	 */
	public File getFile(final PassbookProvider userController, final String name, final String filename,
			STRATEGY strategy) throws IOException {
		try {
			checkExternalStorage();
			checkFreeSpace();
		} catch (NoFreeSpaceException e) {
			throw new IOException(e);
		} catch (ExternalStorageUnavailableException e) {
			throw new IOException(e);
		}

		final String strategyPath = baseDir(strategy);
		final String dir = userDir(userController);
		final String subdir = normalizeName(name);
		
		StringBuilder fullPath = new StringBuilder(strategyPath);
		fullPath.append(dir).append("/").append(subdir).append("/");

		return new File(fullPath.toString(), filename);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T loadObject(final String name, final String filename, STRATEGY strategy, ClassLoader classLoader)
			throws IOException, ClassNotFoundException {
		// Delegates with a null provider, so the object is read from the "alluser" folder.
		return (T) loadUserObject(null, name, filename, strategy, classLoader);
	}
	
    @SuppressWarnings("unchecked")
    public <T> T loadUserObject(final PassbookProvider userController, final String name, final String filename,    STRATEGY strategy,    ClassLoader classLoader)
            throws IOException, ClassNotFoundException {
    	final File file = getFile(userController, name, filename, strategy);
    	// Opened before the try; when nothing was saved at that path, FileInputStream throws
    	// FileNotFoundException, which is an IOException.
    	FileInputStream fis = new FileInputStream(file);
    	ClassLoaderObjectInputStream ois = null;
    	try {
    		ois = new  ClassLoaderObjectInputStream(fis,  classLoader);
            // The cast is unchecked because of erasure, so a stored object of another type only
            // fails with ClassCastException where the caller assigns it.
            return (T) ois.readObject();
    	} finally {
            FileUtils2.closeQuietly(fis);
            FileUtils2.closeQuietly(ois);
    	}
    }

    public void saveObject(final Object object, final PassbookProvider userController, final String name, final String filename,  STRATEGY strategy)
            throws IOException {

		OutputStream outputStream = null;
		ObjectOutputStream oos = null;
		try {
			checkExternalStorage();
			final File file = getFile(userController, name, filename, strategy);
			checkFreeSpace();

			// An existing file is deleted and recreated, and missing parent folders are made,
			// before the stream is opened.
			if (file.exists()) {
				file.delete();
			}

			final File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			outputStream = new FileOutputStream(file);
			oos = new ObjectOutputStream(outputStream);
			oos.writeObject(object);
			oos.flush();
			outputStream.flush();
		} catch (ExternalStorageUnavailableException e) {
			// Storage-state exceptions are wrapped so only IOException leaves the method; the
			// IOException branch rethrows as is, so it is not wrapped twice.
			throw new IOException(e);
		} catch (IOException e) {
			throw e;
		} catch (NoFreeSpaceException e) {
			throw new IOException(e);
		} finally {
			FileUtils2.closeQuietly(oos);
			FileUtils2.closeQuietly(outputStream);
        }
    }
	private String externalPath() {
		File externalFilesDir = context.getExternalFilesDir(null);
		return externalFilesDir != null ? externalFilesDir.getPath() : null;
	}

	/**
	 * Folder appended to the external files path.
	 */
	private String dataRoot() {
		return "/data";
	}

    public void checkFreeSpace() throws NoFreeSpaceException {
        long usableSpace = context.getExternalFilesDir(null).getUsableSpace();
        // at least 2 MB must be free
        if (usableSpace < 2097152L) {
            throw new NoFreeSpaceException("The SD card usable space not enough! size:" + usableSpace);
        }
    }

    public void checkExternalStorage() throws ExternalStorageUnavailableException {
        // Only MEDIA_MOUNTED passes; every other state, read-only included, raises the exception.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new ExternalStorageUnavailableException("SD Card not mounted!");
        }
    }

    @Override
    public void cleanUp() {
        AsyncTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runCleanUp();
            }
        });
    }

    /**
     * Runs with force off and visits only temp, expired and limit; the keep folder is never
     * touched here.
     */
    private void runCleanUp() {
        cleanTempFiles();
        cleanExpiredFiles(false);
        cleanLimitFiles(false);
    }

    private void cleanTempFiles() {
        String tempPath = baseDir(STRATEGY.TEMP);
        final File tempDir = new File(tempPath);
        clearFiles(tempDir);
    }

    private void cleanExpiredFiles(final boolean force) {
        String expiredPath = baseDir(STRATEGY.EXPIRED);
        final File expiredDir = new File(expiredPath);
        cleanDirectory(expiredDir, new FileHandler() {

            @Override
            public void handle(File file) {
                // A file last modified eight days ago has an age of about 691200000 ms and is
                // deleted; with force set every entry goes. Folders reach this handler only once
                // emptied and are judged by their own lastModified.
                long fileAgeMs = System.currentTimeMillis() - file.lastModified();
                // files older than 7 days expire
                if (force || fileAgeMs > 604800000L) {
                    file.delete();
                }
            }
        });
    }

    private void cleanLimitFiles(boolean force) {
        String limitPath = baseDir(STRATEGY.LIMIT);
        final File limitDir = new File(limitPath);
        // The size is summed recursively, so nested user and name folders count toward the limit,
        // and the cleanup removes everything rather than the oldest entries first.
        long cacheSize = directorySize(limitDir);
        // the whole folder is cleared once it exceeds 300 MB
        if (force || cacheSize > 314572800L) {
            clearFiles(limitDir);
        }
    }

    /**
     * Walks depth first: writable files go to the handler directly, while a writable subfolder
     * goes to it only after its own walk left it empty, so a delete never targets a non-empty
     * folder. The directory passed in is never handed over itself. Afterwards it is listed again,
     * and true means nothing remains or it cannot be listed.
     */
    private boolean cleanDirectory(final File directory, final FileHandler fileHandler) {
        boolean empty = true;

        File[] files = directory.listFiles();
        if (files == null || files.length == 0) {
            return true;
        }
        for (File file : files) {
            // Unwritable entries are skipped, so a folder holding one stays non-empty and its
            // parent is kept too.
            if (file.exists() && file.canWrite()) {
                if (file.isDirectory()) {
                    if (cleanDirectory(file, fileHandler)) {
                        fileHandler.handle(file);
                    }
                } else {
                    fileHandler.handle(file);
                }
            }
        }

        files = directory.listFiles();
        empty = files == null || files.length == 0;

        return empty;
    }

    private void clearFiles(final File directory) {
        cleanDirectory(directory, new FileHandler() {

            @Override
            public void handle(File file) {
                file.delete();
            }
        });
    }

    /**
     * Returns the byte total of the regular files below the folder; a plain file yields its own
     * length, and null or an empty or unlistable folder yields 0.
     */
    private long directorySize(File directory) {
        if (directory == null) {
            return 0;
        }
        if (!directory.isDirectory()) {
            return directory.length();
        }
        if (!directory.exists()) {
            return 0;
        }
        long size = 0;
        final File[] files = directory.listFiles();
        if (files == null || files.length < 1) {
            return 0;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                size += files[i].length();
            } else if (files[i].isDirectory()) {
                size += directorySize(files[i]);
            }
        }
        return size;
    }

    public static interface FileHandler {
        public void handle(File file);
    }
}
