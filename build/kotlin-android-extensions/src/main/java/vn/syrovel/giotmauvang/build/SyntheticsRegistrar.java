/*
 * A Kotlin compiler plug-in entry point that, for each project the compiler sets up, registers
 * Parcelize support and synthetic view support, passing the latter the compiler configuration and
 * the experimental flag.
 */
package vn.syrovel.giotmauvang.build;

import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/** Registers the synthetic view and Parcelize extensions without the plug-in's "no longer supported" error. */
public class SyntheticsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // Only the exact string "true" turns the flag on; an absent key reads as false.
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        // Parcel extensions take only the project; view extensions also read the configuration.
        AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }
}
