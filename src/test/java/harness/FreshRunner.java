/*
 * Gives each test method its own class loader: every sandbox configuration gets a package name
 * that no earlier one used.
 */
package harness;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with a fresh sandbox (class loader) for every test method, so that each
 * test starts the app as a new process would: no static state of the app's classes carries over
 * from an earlier test.
 */
public class FreshRunner extends RobolectricTestRunner {

    private static int sandboxes;

    public FreshRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric reuses a sandbox whose configuration is equal, so a new name
        // (fresh.process0, then fresh.process1) forces a new one; the counter is static and
        // unsynchronized.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("fresh.process" + (sandboxes++))
                .build();
    }
}
