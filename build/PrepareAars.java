/*
 * Unpacks each AAR in turn: jar entries go straight into the classes folder, res entries are
 * copied (values XML rewritten) into a folder of their own, and the manifest's package name is
 * collected. Service files from every jar are gathered in one map and written only after all AARs
 * are read. One aapt run then takes the app's res plus one -S per AAR that had resources. It also
 * takes the collected packages, so R classes come out for the app and for each library package.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources: puts the classes of every AAR in target/aars into
 * target/classes, and makes the resource apk and the R classes with Debian's aapt.
 * Arguments: the target folder and src/main.
 */
public class PrepareAars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]), main = Paths.get(args[1]);
        Path classes = target.resolve("classes"), resRoot = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        // Keyed by entry path, such as META-INF/services/x. The contents of same-named files from
        // different jars are appended rather than overwritten, so every jar's entries survive.
        Map<String, ByteArrayOutputStream> services = new TreeMap<>();
        List<String> packages = new ArrayList<>();
        // Base aapt command. Each AAR's -S is appended inside the loop, and --extra-packages is
        // appended after it, so both follow the app's own res. -m with -J writes the R sources
        // into gen.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-M", main.resolve("AndroidManifest.xml").toString(),
                "-S", main.resolve("res").toString(), "--auto-add-overlay", "--non-constant-id",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", target.resolve("calvonex.apk").toString(), "-J", gen.toString()));
        // target/aars must exist as a folder: listFiles returns null otherwise, and the sort below
        // fails.
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorted by file name, so unpacking and the order of the -S flags are the same on every
        // run. A class path present in two AARs ends up with the later one's bytes.
        Arrays.sort(aars);
        for (File aar : aars) {
            // For example, core-1.0.aar gives aar-res/core-1.0. Entries keep their res/ prefix, so
            // files land under aar-res/core-1.0/res, which is the folder passed with -S below.
            Path res = resRoot.resolve(aar.getName().replace(".aar", ""));
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Both the main classes.jar and any jars bundled under libs/ are merged into
                    // the same classes tree.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(e), classes, services);
                    } else if (n.startsWith("res/")) {
                        hasRes = true;
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            // aapt v1 takes ids only as <item type="id"/>, and framework-res (API 29) has no lStar.
                            String xml = new String(data, "UTF-8")
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                                    .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                            data = xml.getBytes("UTF-8");
                        }
                        Files.write(out, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        // Only the first package="..." attribute is used. An AAR whose manifest
                        // has none adds no extra package.
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // AARs with no res/ entries add no -S, so aapt never sees an empty folder.
            if (hasRes) { command.add("-S"); command.add(res.resolve("res").toString()); }
        }
        // Written once after every AAR has been read, so each file holds the joined entries of all
        // jars.
        for (Map.Entry<String, ByteArrayOutputStream> s : services.entrySet()) {
            Path out = classes.resolve(s.getKey());
            Files.createDirectories(out.getParent());
            Files.write(out, s.getValue().toByteArray());
        }
        command.add("--extra-packages");
        // For example, packages [a.b, c.d] become "a.b:c.d". aapt then writes an R class into each
        // of those packages.
        command.add(String.join(":", packages));
        Files.createDirectories(gen);
        // inheritIO sends aapt's output to the build log. Any non-zero exit stops the build step
        // with an exception.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app's own R.java is checked in under src/main/java.
        Files.deleteIfExists(gen.resolve("br/com/calvonex/R.java"));
    }

    /**
     * Reads one jar as a stream and copies every file entry into the classes tree under its own
     * path. Service files are the exception: they go to the shared map instead. The stream is not
     * closed here; the caller's ZipFile owns the entry stream.
     */
    static void unpackJar(InputStream in, Path classes, Map<String, ByteArrayOutputStream> services) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            if (n.startsWith("META-INF/services/")) {
                ByteArrayOutputStream merged = services.computeIfAbsent(n, k -> new ByteArrayOutputStream());
                // The newline keeps the last line of one jar's file from running into the first
                // line of the next jar's.
                merged.write(jar.readAllBytes());
                merged.write('\n');
            } else if (!n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)") && !n.endsWith("module-info.class")) {
                Path out = classes.resolve(n);
                Files.createDirectories(out.getParent());
                Files.write(out, jar.readAllBytes());
            }
        }
    }
}
