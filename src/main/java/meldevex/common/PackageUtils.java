package meldevex.common;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
  * <p><b>用途：</b></p><p>包扫描</p>
  */
public class PackageUtils {
	
	/**
	 * Names of the classes directly in the package, found in the class path's directories and
	 * jars. A null loader means the thread's context class loader. A class path entry that
	 * cannot be read is passed over, so the list may be empty.
	 */
	public static List<String> getClassName(String pkg, ClassLoader loader) {
		if (loader == null) {
			loader = Thread.currentThread().getContextClassLoader();
		}
		List<String> names = new ArrayList<String>();
		String path = pkg.replace('.', '/');
		try {
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
					if (files == null) {
						continue;
					}
					for (File file : files) {
						addClassName(pkg, file.getName(), names);
					}
				}
				else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String entry = entries.nextElement().getName();
						int slash = entry.lastIndexOf('/');
						if (slash == path.length() && entry.startsWith(path)) {
							addClassName(pkg, entry.substring(slash + 1), names);
						}
					}
				}
			}
		} catch (Exception e) {
			// The caller falls back to its own class list when nothing is found.
		}
		return names;
	}
	
	private static void addClassName(String pkg, String fileName, List<String> names) {
		if (fileName.endsWith(".class")) {
			names.add(pkg + "." + fileName.substring(0, fileName.length() - ".class".length()));
		}
	}
	
}
