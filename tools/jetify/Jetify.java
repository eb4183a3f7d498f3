import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

/**
 * Rewrites a support-library AAR or jar to androidx (run.sh beside this file runs it). Types with no
 * androidx mapping, such as the android.support.FILE_PROVIDER_PATHS meta-data name that androidx
 * still reads, are kept as they are.
 */
@SuppressWarnings("deprecation")
public class Jetify {
    public static void main(String[] args) {
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages,
        // stripSignatures, dataBindingVersion
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        // input mappings, copyUnmodifiedLibsAlso, skipLibsWithAndroidXReferences
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
