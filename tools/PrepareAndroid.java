// Build step (run by the pom through Ant): does what the Android Gradle plugin would do for the AARs.
// Unpacks target/aar/main/*.aar (jetifying the named ones, which still use android.support), gathers
// their classes into target/libclasses, then runs aapt over the app's and the libraries' resources:
// R.java for every package into target/generated-sources/r, and target/resources.ap_ for Robolectric.
// The classes of target/aar/test/*.aar go to target/test-classes, without their META-INF (its Kotlin
// module files are newer than kotlinc 1.7 reads).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {
    /**
     * Takes three arguments: the project directory, the target directory, and comma-separated name
     * prefixes of AARs to jetify; with fewer arguments it stops with an index error.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        // Each prefix is matched with startsWith against the file name without ".aar", so
        // "support-v4" matches "support-v4-28.0.0.aar". An empty third argument gives one empty
        // prefix, so every AAR is jetified.
        List<String> toJetify = Arrays.asList(args[2].split(","));
        Path classes = target.resolve("libclasses");
        // aapt lets the first -S directory that has a resource win, so the app's own res, listed
        // here first, overrides the libraries' res folders added after it.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-A", base.resolve("src/main/assets").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Holds each library manifest's package, so that --extra-packages makes aapt write an
        // R.java for that package too.
        List<String> packages = new ArrayList<>();
        Processor jetifier = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        // aar/main must exist, because listFiles gives null and the sort then fails; the test
        // folder below may be missing. Sorting fixes the order: later AARs overwrite same-named
        // classes and rank lower among the -S folders.
        File[] aars = target.resolve("aar/main").toFile().listFiles();
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            if (toJetify.stream().anyMatch(name::startsWith)) {
                File jetified = target.resolve("aar/jetified/" + aar.getName()).toFile();
                // The jetified copy is unpacked in place of the original, but the unpack folder
                // keeps the original name.
                jetifier.transform(Collections.singleton(new FileMapping(aar, jetified)), true);
                aar = jetified;
            }
            Path dir = target.resolve("aars/" + name);
            unzip(aar.toPath(), dir, false);
            unpackClasses(dir, classes, false);
            // Only the first package attribute counts; a manifest without one adds no R.java.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
        }
        File[] testAars = target.resolve("aar/test").toFile().listFiles();
        // These folders keep the ".aar" suffix, so they never clash with the main AARs' folders.
        // They are not jetified and add no resources.
        for (File aar : testAars == null ? new File[0] : testAars) {
            Path dir = target.resolve("aars/" + aar.getName());
            unzip(aar.toPath(), dir, false);
            unpackClasses(dir, target.resolve("test-classes"), true);
        }
        // The folder is created here because aapt writes the R.java files beneath it.
        Files.createDirectories(target.resolve("generated-sources/r"));
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        // aapt's output goes to the build log, and a nonzero exit fails the build with the full
        // command.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
    }

    private static void unpackClasses(Path aarDir, Path into, boolean skipMetaInf) throws IOException {
        List<Path> jars = new ArrayList<>();
        jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) {
            try (var libs = Files.list(aarDir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) unzip(jar, into, skipMetaInf);
        }
    }

    private static void unzip(Path zip, Path into, boolean skipMetaInf) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // && binds before ||, so an entry is skipped when its path leaves `into` after
                // normalizing ("../x"), or when it is under META-INF and skipMetaInf is set.
                if (!out.startsWith(into) || skipMetaInf && e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // The copy reads only to the end of the current entry. REPLACE_EXISTING lets
                    // the last jar unpacked win for a repeated path.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
