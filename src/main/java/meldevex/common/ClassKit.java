/*
 * Loads classes by name through one lazily created shared instance, trying several class loaders
 * in turn.
 */
package meldevex.common;

/**
  * <p><b>用途：</b></p><p>ClassKit</p>
  */
public class ClassKit {
	
	private static ClassKit instance;
	
	public static ClassKit get(){
		if(instance == null){
			instance = new ClassKit();
		}
		return instance;
	}
	
	private ClassKit(){}
	
	/**
	 * <p><b>用途：</b>加载类型</p>
	 * @param clazzName 类型名称
	 */
	public Class<?> loadClass(String clazzName) throws ClassNotFoundException{
		return loadClass(clazzName, null);
	}
	
	/**
	 * <p><b>用途：</b>加载类型</p>
	 * @param clazzName 类型名称
	 * @param loader 类加载器
	 */
	public Class<?> loadClass(String clazzName, ClassLoader loader) throws ClassNotFoundException{
		
		// When a loader is given, it is the only one tried, and its ClassNotFoundException reaches
		// the caller.
		if(loader != null){
			return loader.loadClass(clazzName);
		}
		// Otherwise the thread's context loader is tried first, then the loader that loaded
		// ClassKit (without initializing the class), then the system loader. Only the last failure
		// is thrown.
		try {
			return Thread.currentThread().getContextClassLoader().loadClass(clazzName);
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(clazzName, false, getClass().getClassLoader());
			} catch (ClassNotFoundException e1) {
				try {
					return ClassLoader.getSystemClassLoader().loadClass(clazzName);
				} catch (ClassNotFoundException e2) {
					throw e2;
				}
			}
		}
	}

}
