/*
 * Prepares Android resources and R classes for a build that runs aapt itself. The steps run in a
 * fixed order because each feeds the next. Library XML is rewritten in place before aapt reads it,
 * and the framework names collected during that rewrite decide what goes into framework-ext.apk.
 * That apk joins the main aapt call as an include, and the R.txt the main call writes supplies
 * every value of the library R classes. Library order follows the sorted AAR names throughout, and
 * a failing tool call throws and ends the build.
 */
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build-time helper (run by exec-maven-plugin: java tools/AndroidBuild.java PKG TARGET_DIR ANDROID_ALL_JAR BASE_DIR).
 * 1. unpacks target/aars/*.aar: classes.jar + libs/*.jar into target/classes, res/ + R.txt + manifest aside;
 * 2. rewrites aapt2-only syntax in library resources so that Debian's aapt (v1, API 29) accepts them;
 * 3. builds a tiny "android" package with the newer framework resources the libraries reference
 *    (android:attr/lStar, @android:color/system_*), IDs taken from android-all's android.R;
 * 4. runs aapt: R.java for the app, R.txt, and target/android/app.ap_ (Robolectric binary resources);
 * 5. writes an R.java per library package (symbols from the AAR's R.txt, values from the app's R.txt).
 */
public class AndroidBuild {
    /**
     * Both the aapt binary and the framework resource APK can be overridden through the
     * environment.
     */
    static final String AAPT = System.getenv().getOrDefault("AAPT", "aapt");
    static final String FRAMEWORK = System.getenv().getOrDefault("ANDROID_FRAMEWORK_RES",
            "/usr/share/android-framework-res/framework-res.apk");

    public static void main(String[] args) throws Exception {
        // Argument order: app package, target directory, android-all jar, project base directory.
        String pkg = args[0];
        Path target = Paths.get(args[1]), base = Paths.get(args[3]);
        Path androidAll = Paths.get(args[2]);
        Path aarDir = target.resolve("aars"), classes = target.resolve("classes"), out = target.resolve("android");
        Path gen = target.resolve("generated-sources/r");
        // Outputs and generated sources are wiped on each run, while target/classes is kept and
        // merged jars overwrite files of the same name.
        deleteTree(out); deleteTree(gen);
        Files.createDirectories(out); Files.createDirectories(gen); Files.createDirectories(classes);

        // 1. unpack AARs
        List<Lib> libs = new ArrayList<>();
        List<Path> aars;
        // Sorted so the unpack order is the same on every run, which also fixes which class file
        // wins and the later -S order.
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            Path dir = out.resolve("libs").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            Lib lib = new Lib(); lib.dir = dir;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and bundled jars are merged into target/classes; resources,
                    // R.txt and the manifest go under target/android/libs/<aar name>.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { unzipJar(in, classes); }
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path f = dir.resolve(n); Files.createDirectories(f.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
            Path mf = dir.resolve("AndroidManifest.xml");
            // lib.pkg stays null when there is no manifest or package attribute, and step 5 then
            // gives that library no R class.
            if (Files.exists(mf)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(mf));
                if (m.find()) lib.pkg = m.group(1);
            }
            libs.add(lib);
        }

        // 2. aapt2 -> aapt1 rewrites
        List<Path> resFiles = new ArrayList<>();
        for (Lib l : libs) if (Files.isDirectory(l.dir.resolve("res")))
            try (Stream<Path> s = Files.walk(l.dir.resolve("res"))) { s.filter(p -> p.toString().endsWith(".xml")).forEach(resFiles::add); }
        Map<String, String> macros = new HashMap<>();
        // DOTALL with a lazy body lets a macro span lines and stop at its own closing tag.
        Pattern macroDef = Pattern.compile("\\s*<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        // Macros from every library's values folders go into one map before any file is rewritten,
        // so a reference can use a macro defined in another library; a repeated name keeps the
        // last one read.
        for (Path f : resFiles) if (f.getParent().getFileName().toString().startsWith("values")) {
            Matcher m = macroDef.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Map<String, Set<String>> used = new TreeMap<>();   // android:type/name referenced by libraries
        for (Path f : resFiles) {
            String s = read(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            s = macroDef.matcher(s).replaceAll("");
            // Up to 5 rounds let macros that expand to other macros resolve. Unknown names are
            // left as they are, and the round cap stops the loop while they remain.
            // quoteReplacement keeps $ and \ in a macro's value literal.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++)
                s = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            if (values) {
                // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // These two lines drop format from android: attribute declarations, whichever of
                // the two attributes comes first.
                s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                s = s.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
                // A dimen given as a percentage, such as 50%p, becomes a fraction item of type
                // dimen.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                // Outside values files every @id/ reference becomes @+id/, so an id used only in
                // that file is declared there.
                s = s.replace("\"@id/", "\"@+id/");
            }
            // Only changed files are written back.
            if (!s.equals(o)) Files.writeString(f, s);
            // These patterns collect the android names the rewritten text uses: android:x=
            // attributes, item and attr names, ?android: theme references and, below,
            // @android:type/name references. For example, android:lStar="..." adds attr lStar.
            collect(used, "attr", s, "\\bandroid:([A-Za-z0-9_]+)\\s*=");
            collect(used, "attr", s, "<(?:item|attr)\\s+name=\"android:([A-Za-z0-9_]+)\"");
            collect(used, "attr", s, "\\?android:(?:attr/)?([A-Za-z0-9_]+)");
            Matcher m = Pattern.compile("@android:([a-z]+)/([A-Za-z0-9_.]+)").matcher(s);
            while (m.find()) used.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(m.group(2));
        }

        // 3. framework resources newer than API 29 -> extra "android" package (aapt -x), real IDs from android-all
        Set<String> fw = new HashSet<>();
        // Lines of the form "spec resource 0x… android:type/name:" give every type/name that
        // framework-res already defines.
        Matcher fm = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+):")
                .matcher(run(List.of(AAPT, "dump", "resources", FRAMEWORK), true));
        while (fm.find()) fw.add(fm.group(1));
        StringBuilder ext = new StringBuilder("<resources>\n");
        int extCount = 0;
        // A null parent limits lookups to the android-all jar itself, so its android.R supplies
        // the IDs.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (Map.Entry<String, Set<String>> e : used.entrySet())
                for (String name : e.getValue()) {
                    if (fw.contains(e.getKey() + "/" + name)) continue;
                    Integer id = null;
                    // R field names use _ where resource names use ., so style Theme.Material is
                    // the field Theme_Material. A missing class or field leaves id null.
                    try { id = cl.loadClass("android.R$" + e.getKey()).getField(name.replace('.', '_')).getInt(null); }
                    catch (ReflectiveOperationException ignored) { }
                    if (id == null) { System.err.println("warning: unknown framework resource android:" + e.getKey() + "/" + name); continue; }
                    String type = e.getKey();
                    // Each type gets a placeholder definition; only its name and the id below come
                    // from the framework.
                    if (type.equals("attr")) ext.append("  <attr name=\"").append(name).append("\" format=\"float|reference\"/>\n");
                    else if (type.equals("color")) ext.append("  <color name=\"").append(name).append("\">#ff808080</color>\n");
                    else if (type.equals("dimen")) ext.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n");
                    else if (type.equals("style")) ext.append("  <style name=\"").append(name).append("\"/>\n");
                    else ext.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\"/>\n");
                    // The public entry pins each name to the id read from android.R, so code
                    // compiled against framework-ext.apk refers to the runtime's id.
                    ext.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                    extCount++;
                }
        }
        List<String> includes = new ArrayList<>(List.of("-I", FRAMEWORK));
        // framework-ext.apk is built and included only when some referenced name was missing from
        // framework-res.
        if (extCount > 0) {
            Path extDir = out.resolve("framework-ext");
            Files.createDirectories(extDir.resolve("res/values"));
            // The package is named android, so the libraries' @android: and android: references
            // resolve into it.
            Files.writeString(extDir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
            Files.writeString(extDir.resolve("res/values/values.xml"), ext.append("</resources>\n").toString());
            run(List.of(AAPT, "package", "-f", "-x", "-M", extDir.resolve("AndroidManifest.xml").toString(),
                    "-S", extDir.resolve("res").toString(), "-F", out.resolve("framework-ext.apk").toString()), false);
            includes.addAll(List.of("-I", out.resolve("framework-ext.apk").toString()));
            System.out.println("framework-ext.apk: " + extCount + " resources newer than API 29");
        }

        // 4. aapt package: app first (highest priority), library res dirs as overlays
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "24", "--target-sdk-version", "35",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString()));
        // The libraries' res folders follow the app's, in the sorted AAR order.
        for (Lib l : libs) if (Files.isDirectory(l.dir.resolve("res"))) cmd.addAll(List.of("-S", l.dir.resolve("res").toString()));
        cmd.addAll(includes);
        // -J writes the app's R.java into the generated sources, and --output-text-symbols writes
        // the R.txt that step 5 reads.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", out.toString(), "-F", out.resolve("app.ap_").toString()));
        // The full command line is kept in the output folder, so the aapt call can be rerun by
        // hand.
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        run(cmd, false);

        // 5. library R classes
        Map<String, String> values = new HashMap<>();   // "type name" -> value
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            // The split allows at most 4 parts, so a styleable value such as { 0x…, 0x… } keeps
            // its spaces. For example, "int string app_name 0x7f0a0001" gives the key "string
            // app_name".
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        Map<String, Map<String, Map<String, String>>> rs = new TreeMap<>(); // pkg -> type -> name -> decl
        int stale = 0;
        for (Lib l : libs) {
            Path rtxt = l.dir.resolve("R.txt");
            // Skips libraries with no known package, any library sharing the app's package (the
            // app's R.java already covers it), and any without an R.txt.
            if (l.pkg == null || l.pkg.equals(pkg) || !Files.exists(rtxt)) continue;
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                String v = values.get(p[1] + " " + p[2]);
                if (v == null) { stale++; continue; }  // symbol of an older dependency version, absent from the app
                // The AAR's R.txt gives each symbol's kind (int or int[]), but the value always
                // comes from the app's R.txt, so library and app fields agree.
                String decl = p[0].equals("int[]") ? "int[] " + p[2] + " = " + v : "int " + p[2] + " = " + v;
                // TreeMaps keep packages, types and names sorted, so each generated file has a
                // stable order.
                rs.computeIfAbsent(l.pkg, k -> new TreeMap<>()).computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], decl);
            }
        }
        for (Map.Entry<String, Map<String, Map<String, String>>> e : rs.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String d : t.getValue().values()) sb.append("    public static final ").append(d).append(";\n");
                sb.append("  }\n");
            }
            // For example, package androidx.core gets androidx/core/R.java under
            // generated-sources/r.
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n").toString());
        }
        // The +1 counts the app's own R class, written by aapt.
        System.out.println("aapt: " + libs.size() + " AARs, R classes for " + (rs.size() + 1) + " packages (" + stale + " stale R.txt symbols skipped), " + out.resolve("app.ap_"));
    }

    static class Lib { Path dir; String pkg; }

    /**
     * Adds every first group the regex finds in s to the set for type.
     */
    static void collect(Map<String, Set<String>> used, String type, String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        while (m.find()) used.computeIfAbsent(type, k -> new TreeSet<>()).add(m.group(1));
    }

    static void unzipJar(InputStream in, Path dest) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories, the jar manifest and signature files are skipped, so no jar's metadata
            // is copied into the shared classes folder.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.startsWith("META-INF/") && (n.endsWith(".SF") || n.endsWith(".RSA"))) continue;
            // An entry whose normalized path leaves dest, such as ../x.class, is skipped.
            Path f = dest.resolve(n).normalize();
            if (!f.startsWith(dest)) continue;
            Files.createDirectories(f.getParent());
            // Copying from the ZipInputStream reads only the current entry's bytes.
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String run(List<String> cmd, boolean capture) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Process p = pb.start();
        // Output is read to the end before waitFor, so the process does not stall on a full pipe;
        // stderr is merged into it.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            // On failure, up to 40 lines containing "rror" are printed, which matches both Error
            // and error, and the exception names the first four command words.
            System.err.println(output.lines().filter(l -> l.contains("rror")).limit(40).collect(Collectors.joining("\n")));
            throw new IllegalStateException("command failed (" + rc + "): " + String.join(" ", cmd.subList(0, Math.min(4, cmd.size()))));
        }
        return output;
    }

    static String read(Path p) throws IOException { return Files.readString(p, StandardCharsets.UTF_8); }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts each file before its parent folder, so every folder is empty when it
        // is deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }
}
