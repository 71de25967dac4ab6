/*
 * Stamps its inputs first. Each library file and each file of the manifest and own resources goes
 * into the stamp with its size and modification time, and the step returns early when the merged
 * jar, the test config and a matching stamp already exist. Otherwise it rebuilds from scratch.
 * Jars and each aar's classes go into one merged jar, where the first copy of an entry wins and
 * service files are concatenated. Aar resources are unpacked and rewritten for aapt, and the R
 * sources that aapt generates are compiled: library R classes into the jar, the project's own into
 * target/classes. The stamp is written last, so a run that fails is redone next time.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build step run by Maven (antrun, the JDK's source launcher) after Ivy has retrieved the Android
 * libraries into target/android/lib: merges their classes into one jar, runs Debian's aapt over
 * their resources and the project's own, compiles the R classes and writes Robolectric's
 * test_config.properties. Arguments: the project's base directory and its target directory.
 */
public class AndroidLibraries {
    /**
     * Used both as aapt's include and as the source of the attribute names the framework knows.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    // Packages whose R.java the sources hold already.
    static final Set<String> OWN_R = Set.of("com.pspdfkit.react", "com.google.android.play.corecommon");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]), work = target.resolve("android");
        Path libs = work.resolve("lib"), merged = work.resolve("android-libs.jar");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), ownRes = base.resolve("src/main/res");
        List<Path> inputs;
        // The manifest and src/main/res count only if they exist; walk expands each into its
        // regular files.
        try (Stream<Path> s = Stream.concat(Files.list(libs), Stream.of(manifest, ownRes).filter(Files::exists)
                .flatMap(AndroidLibraries::walk))) {
            // Sorting makes the stamp the same for the same inputs, whatever order the file system
            // lists them in.
            inputs = s.sorted().collect(Collectors.toList());
        }
        // One line per input: path, size and modification time joined by colons. A changed, added
        // or removed file changes the string.
        String stamp = inputs.stream().map(p -> p + ":" + p.toFile().length() + ":" + p.toFile().lastModified())
                .collect(Collectors.joining("\n"));
        Path stampFile = work.resolve("stamp");
        Path testConfig = target.resolve("test-classes/com/android/tools/test_config.properties");
        // All three outputs must exist and the stamp must match; otherwise everything is rebuilt.
        if (Files.exists(merged) && Files.exists(testConfig) && Files.exists(stampFile)
                && Files.readString(stampFile).equals(stamp)) {
            return;
        }

        Path aarRes = work.resolve("aar-res"), gen = work.resolve("gen"), rClasses = work.resolve("r-classes");
        // Clears old unpacked resources, generated sources and R classes, so nothing is left over
        // from removed libraries.
        for (Path p : List.of(aarRes, gen, rClasses)) delete(p);
        Set<String> attrs = frameworkAttributes();
        List<String> extraPackages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        // Entry names already written to the merged jar. Libraries are processed in sorted
        // file-name order, so the first library by name supplies a shared entry.
        Set<String> seen = new HashSet<>();
        // A TreeMap, so the service files are written in name order at the end.
        Map<String, ByteArrayOutputStream> services = new TreeMap<>();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(merged))) {
            for (Path lib : Files.list(libs).sorted().collect(Collectors.toList())) {
                String name = lib.getFileName().toString();
                if (name.endsWith(".jar")) {
                    copyClasses(Files.readAllBytes(lib), out, seen, services);
                    continue;
                }
                // Example: foo-1.0.aar unpacks its res/ entries under aar-res/foo-1.0/res.
                Path res = aarRes.resolve(name.replace(".aar", ""));
                String rTxt = "", aarManifest = "";
                try (ZipInputStream in = new ZipInputStream(Files.newInputStream(lib))) {
                    // Classes are copied, res/ files extracted, and R.txt and the manifest kept as
                    // text; any other entry is ignored.
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        // Both the aar's main classes.jar and any jars bundled under libs/ join
                        // the merged jar.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            copyClasses(in.readAllBytes(), out, seen, services);
                        } else if (n.startsWith("res/")) {
                            Path f = res.resolve(n);
                            Files.createDirectories(f.getParent());
                            byte[] data = in.readAllBytes();
                            // XML resources are rewritten before they are written out, so that
                            // aapt accepts them.
                            if (n.endsWith(".xml")) data = rewrite(new String(data, StandardCharsets.UTF_8), attrs).getBytes(StandardCharsets.UTF_8);
                            Files.write(f, data);
                        } else if (n.equals("R.txt")) {
                            rTxt = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        } else if (n.equals("AndroidManifest.xml")) {
                            aarManifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                    }
                }
                // Only aars that contained res/ files add a resource directory.
                if (Files.exists(res.resolve("res"))) resDirs.add(res.resolve("res"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(aarManifest);
                // A package gets a library R only when the aar has a non-blank R.txt and its
                // manifest names a package. That package must also be neither held by the sources
                // already nor listed yet.
                if (!rTxt.isBlank() && m.find() && !OWN_R.contains(m.group(1)) && !extraPackages.contains(m.group(1))) {
                    extraPackages.add(m.group(1));
                }
            }

            // aapt: one resource table for the project and its libraries, with an R for each package.
            Files.createDirectories(gen);
            // The resource table goes to resources.ap_, which the test config later names, and the
            // R sources go to gen.
            List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "--non-constant-id", "-M", manifest.toString(), "-I", FRAMEWORK_RES, "-J", gen.toString(),
                    "-F", work.resolve("resources.ap_").toString()));
            // The project's own resources come first among the -S directories, ahead of the
            // libraries in sorted order.
            if (Files.exists(ownRes)) aapt.addAll(List.of("-S", ownRes.toString()));
            for (Path r : resDirs) aapt.addAll(List.of("-S", r.toString()));
            // Example: library packages a.b and c.d give --extra-packages a.b:c.d; with none, the
            // value is empty.
            aapt.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
            // inheritIO shows aapt's output on this process's console, and a non-zero exit stops
            // the build step.
            Process p = new ProcessBuilder(aapt).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

            // matchOne throws if the manifest names no package.
            String ownPackage = matchOne("package=\"([^\"]+)\"", Files.readString(manifest));
            List<Path> ownR = new ArrayList<>(), libraryR = new ArrayList<>();
            try (Stream<Path> s = Files.walk(gen)) {
                // The R.java in the project's package directory is the project's own; every other
                // one is a library R.
                s.filter(f -> f.toString().endsWith("R.java")).forEach(f ->
                        (gen.relativize(f).toString().equals(ownPackage.replace('.', '/') + "/R.java") ? ownR : libraryR).add(f));
            }
            // Library R classes are compiled into r-classes, and the loop below packs them into
            // the merged jar.
            compile(libraryR, rClasses);
            try (Stream<Path> s = Files.walk(rClasses)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // Entry names use forward slashes, as zip paths require, even where the file
                    // system separator is a backslash.
                    out.putNextEntry(new ZipEntry(rClasses.relativize(f).toString().replace('\\', '/')));
                    out.write(Files.readAllBytes(f));
                    out.closeEntry();
                }
            }
            compile(ownR, target.resolve("classes"));
            // Written only after all libraries, so each service file holds the lines gathered from
            // every jar.
            for (Map.Entry<String, ByteArrayOutputStream> e : services.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().toByteArray());
                out.closeEntry();
            }

            Files.createDirectories(testConfig.getParent());
            // Absolute paths, so Robolectric finds the manifest and the resource table whatever
            // its working directory.
            Files.writeString(testConfig, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                    + "android_resource_apk=" + work.resolve("resources.ap_").toAbsolutePath() + "\n"
                    + "android_custom_package=" + ownPackage + "\n");
        }
        Files.writeString(stampFile, stamp);
    }

    /**
     * Wraps IOException as unchecked so that the walk can be used inside a stream's flatMap.
     */
    static Stream<Path> walk(Path p) {
        try {
            return Files.walk(p).filter(Files::isRegularFile).collect(Collectors.toList()).stream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies a jar's classes and resources; service files are concatenated, signatures and module descriptors left out. */
    static void copyClasses(byte[] jar, ZipOutputStream out, Set<String> seen, Map<String, ByteArrayOutputStream> services) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Besides signatures and module descriptors, this also skips directories, any path
                // containing /versions/ and the jar's MANIFEST.MF.
                if (e.isDirectory() || n.endsWith("module-info.class") || n.contains("/versions/") || n.equals("META-INF/MANIFEST.MF")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                if (n.startsWith("META-INF/services/")) {
                    // Each jar's part ends with a newline so that its last line doesn't run into
                    // the next jar's first.
                    ByteArrayOutputStream b = services.computeIfAbsent(n, k -> new ByteArrayOutputStream());
                    b.write(in.readAllBytes());
                    b.write('\n');
                } else if (seen.add(n)) {
                    out.putNextEntry(new ZipEntry(n));
                    out.write(in.readAllBytes());
                    out.closeEntry();
                }
            }
        }
    }

    /** aapt 1 rejects {@code <id name=...>} and the attributes framework-res (API 29) doesn't know. */
    static String rewrite(String xml, Set<String> attrs) {
        // Example: <id name="x"/> becomes <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=", "<item type=\"id\" name=");
        // Three forms carry an android attribute name: an android:name="..." attribute with its
        // leading whitespace, a style item named android:name (self-closing or holding text), and
        // a self-closing attr named android:name. Group 1, 2 or 4 holds the name.
        Matcher m = Pattern.compile("\\s+android:([A-Za-z_]+)=\"[^\"]*\"|<item name=\"android:([A-Za-z_]+)\"[^>]*?(/>|>[^<]*</item>)"
                + "|<attr name=\"android:([A-Za-z_]+)\"\\s*/>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String attr = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(4);
            // Known attributes are put back verbatim, quoted so that $ or a backslash in them is
            // not read as a group reference. Unknown ones are removed along with their leading
            // whitespace.
            m.appendReplacement(sb, attrs.contains(attr) ? Matcher.quoteReplacement(m.group()) : "");
        }
        return m.appendTail(sb).toString();
    }

    static Set<String> frameworkAttributes() throws Exception {
        // Errors are merged into the output stream, which is read in full before waitFor.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK_RES).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        // Collects each name that follows android:attr/ and ends at a colon in the dump.
        Matcher m = Pattern.compile("android:attr/([A-Za-z_]+):").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        return attrs;
    }

    static void compile(List<Path> sources, Path out) throws IOException {
        // With no sources there is no compiler call and no output directory.
        if (sources.isEmpty()) return;
        Files.createDirectories(out);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> args = new ArrayList<>(List.of("-nowarn", "-d", out.toString()));
        sources.forEach(s -> args.add(s.toString()));
        // Null streams leave javac's messages on the console; a non-zero result stops the build
        // step.
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0) throw new IllegalStateException("R classes failed to compile");
    }

    static String matchOne(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) throw new IllegalStateException("no " + regex);
        return m.group(1);
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their parents, so each directory is empty when
            // it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
