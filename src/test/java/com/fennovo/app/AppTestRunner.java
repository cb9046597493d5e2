/*
 * Supplies the JUnit runner that the other test classes in this package name in @RunWith; it keeps
 * Robolectric's per-test sandbox configuration and changes only which packages the sandbox loads
 * itself.
 */
package com.fennovo.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that leaves org.apache.http.* to the ordinary class path.
 *
 * android-all 15 still carries 15 org.apache.http classes (conn.ssl.SSLSocketFactory,
 * params.HttpParams, ...). Robolectric's sandbox prefers android-all's copy of any class it
 * acquires, so DefaultHttpClient 4.5.14 would be mixed with those old classes (https then fails
 * with IncompatibleClassChangeError). Not acquiring the package makes every org.apache.http class
 * come from httpclient/httpcore on the test class path.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the parent's configuration for this test method, so every other acquire and
        // instrument rule stays as it was; the prefix ends in a dot so only names inside that
        // package and its subpackages match.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
