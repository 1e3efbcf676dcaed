package com.obbenix.gemfire.internal;

/**
 * Loads classes by name through the thread's context class loader, or through the loader of this
 * class where the thread has none.
 */
public class ClassPathLoader {

  private static final ClassPathLoader LATEST = new ClassPathLoader();

  /**
   * Returns the class path loader to use.
   */
  public static ClassPathLoader getLatest() {
    return LATEST;
  }

  /**
   * Loads and initializes the named class.
   *
   * @param name the fully qualified class name
   * @return the class
   * @throws ClassNotFoundException if no class of that name can be found
   */
  public Class<?> forName(String name) throws ClassNotFoundException {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = ClassPathLoader.class.getClassLoader();
    }
    return Class.forName(name, true, loader);
  }
}
