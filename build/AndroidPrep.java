// Build step (run by maven-antrun-plugin in generate-sources), not part of the app.
// Maven cannot unpack AARs nor run the Android resource tools, so this does what Gradle's
// Android plugin would: explodes each AAR's classes into target/classes, links the app's
// resources with the AARs' resources through Debian's aapt (R classes for the app and each
// library, ids of src/main/res/values/public.xml kept), and points Robolectric at the result.
// usage: java build/AndroidPrep.java <basedir> <framework-res.apk>

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    static Path base, target;
    /** API level of the folder each relinked layout came from (see explode). */
    static final Map<Path, Integer> layoutApi = new HashMap<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path frameworkRes = Paths.get(args[1]);
        Path aars = target.resolve("aars");
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Files.createDirectories(classes);

        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // explode only when the AAR set (or the first line, which names what explode() does) changed
        String stamp = "layouts of API 30+ under -v29\n" + aarFiles.stream().map(p -> p.getFileName().toString()).collect(Collectors.joining("\n"));
        Path stampFile = aarRes.resolve("stamp.txt");
        boolean fresh = Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(classes.resolve("androidx"));
        if (!fresh) {
            deleteTree(aarRes);
            Files.createDirectories(aarRes);
            for (Path aar : aarFiles) explode(aar, classes, aarRes);
            Files.writeString(stampFile, stamp);
        }

        // aapt: app resources first, library resources as overlays
        Path gen = target.resolve("build-src");
        Path apk = target.resolve("resources.ap_");
        List<String> packages = new ArrayList<>();
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString()));
        try (Stream<Path> s = Files.list(aarRes)) {
            for (Path lib : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                String pkg = Files.readString(lib.resolve("package.txt")).trim();
                if (!packages.contains(pkg)) packages.add(pkg);
                if (Files.isDirectory(lib.resolve("res"))) {
                    cmd.add("-S");
                    cmd.add(lib.resolve("res").toString());
                }
            }
        }
        packages.remove("com.example.verbtrainer");
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads the app's resources, manifest and assets (packaged by aapt -A) from here
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=com.example.verbtrainer\n");
    }

    /** classes.jar and libs/*.jar into target/classes; manifest package and res/ aside, made readable for aapt v1. */
    static void explode(Path aar, Path classes, Path aarRes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path out = aarRes.resolve(name);
        Files.createDirectories(out);
        String pkg = "";
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unjar(in, classes);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (mm.find()) pkg = mm.group(1);
                } else if (n.startsWith("res/")) {
                    String folder = n.split("/")[1];
                    // aapt v1 knows API 29 at most: leave out folders for API 30 and newer, except
                    // layouts (Glance's generated layout list names those of layout-v31/-v33), which
                    // are linked under -v29; where two such folders hold a name, the higher API wins
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                    int api = v.find() ? Integer.parseInt(v.group(1)) : 0;
                    if (api >= 30) {
                        if (!folder.startsWith("layout-")) continue;
                        n = "res/" + folder.substring(0, v.start()) + "-v29" + folder.substring(v.end())
                                + n.substring(4 + folder.length());
                    }
                    if (folder.startsWith("layout")) {
                        Integer had = layoutApi.get(out.resolve(n));
                        if (had != null && had > api) continue;
                        layoutApi.put(out.resolve(n), api);
                    }
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.endsWith(".xml")) {
                        String x = new String(data, StandardCharsets.UTF_8);
                        x = x.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                        x = Arrays.stream(x.split("\n", -1)).filter(l -> !l.contains("android:lStar"))
                                .collect(Collectors.joining("\n"));
                        data = x.getBytes(StandardCharsets.UTF_8);
                    }
                    Path f = out.resolve(n);
                    Files.createDirectories(f.getParent());
                    Files.write(f, data);
                }
            }
        }
        Files.writeString(out.resolve("package.txt"), pkg);
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class")) continue;
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module") && !n.startsWith("META-INF/services/")) continue;
            Path f = classes.resolve(n);
            Files.createDirectories(f.getParent());
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
