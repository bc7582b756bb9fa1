package di.internal;

import dagger.Lazy;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Helper class for ensuring that a scope has the same instance.
 */
public final class DoubleCheck<T> implements Provider<T>, Lazy<T> {
  /**
   * Sentinel that no provider returns, so a null result is cached like any other.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> delegate;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /** Returns a {@link Lazy} that caches the value from the given provider. */
  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Lazy<T> lazy(P provider) {
    // A provider that is already a Lazy is returned without wrapping.
    if (provider instanceof Lazy) {
      return (Lazy<T>) provider;
    }
    Preconditions.checkNotNull(provider);
    return new DoubleCheck<T>(provider);
  }

  /** Returns a {@link Provider} that caches the value from the given delegate provider. */
  public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
    Preconditions.checkNotNull(delegate);
    if (delegate instanceof DoubleCheck) {
      /* Already caching, so it is returned as is. */
      return delegate;
    }
    return new DoubleCheck<T>(delegate);
  }

  /**
   * Throws if the current instance is no longer the {@link #UNINITIALIZED} sentinel value and
   * differs from the new instance; otherwise returns the new instance.
   */
  public static Object reentrantCheck(Object currentInstance, Object newInstance) {
    // Any value other than the sentinel means a recursive call on this thread already stored a
    // result.
    boolean isReentrant = currentInstance != UNINITIALIZED;
    if (isReentrant && currentInstance != newInstance) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + currentInstance + " & " + newInstance + ". This is likely "
          + "due to a circular dependency.");
    }
    return newInstance;
  }

  @Override public T get() {
    // Reads the volatile field once; after initialization no lock is taken.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock, because another thread may have set it first.
        result = instance;
        if (result == UNINITIALIZED) {
          // Java locks are reentrant, so delegate.get() can reach this get() again. instance is read
          // after it returns, and reentrantCheck throws if the two results are different objects.
          result = delegate.get();
          instance = result = reentrantCheck(instance, result);
          /* Null out the reference to the provider. It is not needed again, so it
           * can become eligible for GC.
           */
          delegate = null;
        }
      }
    }
    return (T) result;
  }
}
