/*
 * Checks that a DoubleCheck provider throws IllegalStateException when its delegate, called again
 * from inside its own get(), returns a different instance on each call, as a circular scoped
 * dependency would.
 */
package di.internal;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import org.junit.Test;

public class DoubleCheckTest {

    /** A circular dependency reaches the scoped get() again and returns another instance. */
    @Test(expected = IllegalStateException.class)
    public void recursiveGetReturningAnotherInstanceThrows() {
        // The AtomicReference lets the anonymous delegate reach the wrapper built around it.
        final AtomicReference<Provider<Object>> scoped = new AtomicReference<>();
        scoped.set(DoubleCheck.provider(new Provider<Object>() {
            private boolean entered;

            @Override
            public Object get() {
                if (!entered) {
                    entered = true;
                    // The reentrant call returns the first new Object. The outer call then returns
                    // a second one, which differs from the first and so triggers the exception.
                    scoped.get().get();
                }
                return new Object();
            }
        }));
        scoped.get().get();
    }
}
