package jp.co.welmedex.Scheduler;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken from httpclient alone. The Android jar still holds a few legacy classes of
 * that package (conn.ssl.SSLSocketFactory among them), which the sandbox prefers and which break httpclient's https,
 * so the Twitter code (signpost, DefaultHttpClient over https) needs the package left to the test class path.
 */
public class TwitterTestRunner extends RobolectricTestRunner {

    public TwitterTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class entry also makes this configuration differ from the default one, so Robolectric builds its own sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
