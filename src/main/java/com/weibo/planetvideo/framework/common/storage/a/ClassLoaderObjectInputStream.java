/*
 * Deserializes objects while resolving their classes through a caller-supplied ClassLoader, so
 * types the default lookup cannot see can still be read back.
 */
package com.weibo.planetvideo.framework.common.storage.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassLoaderObjectInputStream extends ObjectInputStream {
	private ClassLoader classLoader;

	public ClassLoaderObjectInputStream(InputStream in, ClassLoader classloader) throws IOException {
		super(in);
		classLoader = classloader;
	}

	/**
	 * Class.forName with initialize set to false loads the class without running its static
	 * initializers; a null loader falls back to ObjectInputStream's default resolution.
	 */
	@Override
	protected Class<?> resolveClass(ObjectStreamClass classDesc) throws IOException, ClassNotFoundException {
		Class<?> clazz;
		if (classLoader != null) {
			clazz = Class.forName(classDesc.getName(), false, classLoader);
		} else {
			clazz = super.resolveClass(classDesc);
		}
		return clazz;
	}
}
