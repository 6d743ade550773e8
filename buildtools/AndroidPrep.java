import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by maven-antrun before compiling (no Android Gradle plugin here):
 * unpacks the classes of the library AARs in target/aars into target/classes, readies their
 * resources for Debian's aapt (API 29 framework), runs aapt over the app's and the libraries'
 * resources to make R.java for each package, and writes the file through which Robolectric
 * finds the manifest, the resource table and the assets.
 * Usage: java AndroidPrep.java <project dir>
 */
public class AndroidPrep {
    /** Packages of the app's own modules whose R the code imports. */
    static final List<String> APP_PACKAGES = List.of(
            "com.torrator.qingyan.core.widget", "com.torrator.qingyan.camera", "com.torrator.qingyan.call",
            "com.torrator.qingyan.common", "com.torrator.qingyan.core.study.mode", "com.torrator.qingyan.core.webview",
            "com.torrator.qingyan.core.domain");
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final int MAX_API = 29;

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path aars = target.resolve("aars");
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Path rOut = target.resolve("generated-sources/r");
        Path apk = target.resolve("app-res.apk");
        Files.createDirectories(classes);

        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        String stampText = aarFiles.stream().map(p -> p.getFileName().toString()).collect(Collectors.joining("\n"));
        Path stamp = target.resolve("aars.stamp");
        boolean unpacked = Files.exists(stamp) && Files.readString(stamp).equals(stampText);
        if (!unpacked) {
            // Another set of libraries: no class of a dropped one may stay behind.
            deleteTree(classes);
            Files.createDirectories(classes);
        }

        List<String> resDirs = new ArrayList<>();
        Set<String> extraPackages = new LinkedHashSet<>(APP_PACKAGES);
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path resDir = aarRes.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                String pkg = null;
                if (manifest != null) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, manifest));
                    if (m.find()) pkg = m.group(1);
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                if (pkg != null && rTxt != null && rTxt.getSize() != 0 && !read(zip, rTxt).isBlank()) extraPackages.add(pkg);
                if (!unpacked) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                        }
                    }
                    deleteTree(resDir);
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (!n.startsWith("res/") || e.isDirectory()) continue;
                        String folder = n.substring(4, n.lastIndexOf('/'));
                        if (apiOf(folder) > MAX_API) continue;
                        Path out = resDir.resolve(n);
                        Files.createDirectories(out.getParent());
                        if (n.endsWith(".xml")) {
                            Files.writeString(out, fixXml(folder, read(zip, e)));
                        } else {
                            try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                        }
                    }
                }
            }
            if (Files.isDirectory(resDir.resolve("res"))) resDirs.add(resDir.resolve("res").toString());
        }
        Files.writeString(stamp, stampText);

        Path appRes = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path assets = base.resolve("src/main/assets");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "--no-version-vectors", "-J", rOut.toString(), "-M", manifest.toString(),
                "-I", FRAMEWORK));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages));
        cmd.add("-F"); cmd.add(apk.toString());
        deleteTree(rOut);
        Files.createDirectories(rOut);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        fixGeneratedR(rOut);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.torrator.qingyan\n");
    }

    /** The -vNN qualifier of a resource folder, 0 if none. */
    static int apiOf(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)$").matcher(folder);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** Rewrites what this aapt rejects in library resources. */
    static String fixXml(String folder, String xml) {
        if (folder.startsWith("values")) {
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            Matcher m = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL).matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String body = m.group(0);
                Set<String> seen = new HashSet<>();
                Matcher a = Pattern.compile("<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(/>|>(.*?)</attr>)", Pattern.DOTALL).matcher(body);
                StringBuilder b = new StringBuilder();
                while (a.find()) {
                    String attr = a.group(1);
                    String rep;
                    if (attr.equals("android:lStar") || !seen.add(attr)) rep = "";
                    else if (attr.startsWith("android:")) rep = "<attr name=\"" + attr + "\"/>";
                    else rep = a.group(0);
                    a.appendReplacement(b, Matcher.quoteReplacement(rep));
                }
                a.appendTail(b);
                m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
            }
            m.appendTail(sb);
            xml = sb.toString();
        } else if (folder.startsWith("color")) {
            xml = xml.replaceAll("\\s(android|app):lStar=\"[^\"]*\"", "");
        }
        if (folder.startsWith("layout")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    /** Adds the lStar index that code compiled against a newer framework reads. */
    static void fixGeneratedR(Path rOut) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(rOut)) { files = s.filter(p -> p.toString().endsWith("R.java")).collect(Collectors.toList()); }
        Pattern lstar = Pattern.compile("public static (final )?int ColorStateListItem_lStar\\s*=\\s*(\\d+);");
        for (Path f : files) {
            String src = Files.readString(f);
            Matcher m = lstar.matcher(src);
            if (m.find() && !src.contains("ColorStateListItem_android_lStar")) {
                src = src.substring(0, m.end()) + "\n        public static " + (m.group(1) == null ? "" : m.group(1))
                        + "int ColorStateListItem_android_lStar = " + m.group(2) + ";" + src.substring(m.end());
                Files.writeString(f, src);
            }
        }
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void unjar(InputStream in, Path dest) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path out = dest.resolve(n).normalize();
            if (!out.startsWith(dest)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
