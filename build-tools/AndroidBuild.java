/*
 * The build's Android steps, run with the JDK's source launcher (`java AndroidBuild.java <command> ...`), no dependencies.
 *   unpack-aars        AAR classes into one classes dir; AAR res/assets/R.txt/manifest exported for aapt, with the res
 *                      rewritten where Debian's aapt v1 (API 29 framework) rejects it.
 *   stage-sources      mirrors the source roots minus compile-excludes.txt as symlinks (both compilers read the mirror).
 *   process-resources  merged manifest, assets, aapt -> resources.ap_ + R.txt, R classes, Robolectric's test_config.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Implements three build steps, picked by the first argument, each reading its inputs from
 * repeated --name value options. unpack-aars spreads each library archive into a shared classes
 * directory and a numbered per-library export directory, patches the exported resources and
 * records them in libraries.tsv. process-resources reads that table to merge manifests and assets,
 * run aapt and generate R classes, so it must run after unpack-aars. stage-sources stands apart
 * and mirrors source files as symlinks. unpack-aars and process-resources skip their work when a
 * SHA-256 fingerprint over their inputs and this script's own text matches the stamp their last
 * complete run left.
 */
public class AndroidBuild {
    /**
     * Namespace URIs passed to getAttributeNS; lookups by them only match when a manifest was
     * parsed namespace-aware.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        if (args.length == 0) throw new IllegalArgumentException("usage: AndroidBuild <command> [--opt value ...]");
        Map<String, List<String>> opts = new HashMap<>();
        // Arguments after the command are read as name/value pairs with the leading "--" dropped.
        // A repeated name collects every value in order, which --src and --extra-r rely on. An
        // unpaired trailing argument is ignored.
        for (int i = 1; i + 1 < args.length; i += 2) opts.computeIfAbsent(args[i].replaceFirst("^--", ""), k -> new ArrayList<>()).add(args[i + 1]);
        switch (args[0]) {
            case "unpack-aars" -> unpackAars(opts);
            case "stage-sources" -> stageSources(opts);
            case "process-resources" -> processResources(opts);
            default -> throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    /**
     * Returns the first value given for an option and fails if it was never passed; later repeats
     * are reachable only through the map.
     */
    static String opt(Map<String, List<String>> o, String k) {
        List<String> v = o.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v.get(0);
    }

    static String toolHash() throws Exception {
        // Looks for this script's path among the JVM's launch arguments, where the source launcher
        // receives it; if no argument ends in AndroidBuild.java, orElseThrow aborts the command.
        String self = ProcessHandle.current().info().arguments().stream().flatMap(Arrays::stream)
                .filter(a -> a.endsWith("AndroidBuild.java")).findFirst().orElseThrow();
        return sha(Files.readAllBytes(Path.of(self)));
    }

    static String sha(byte[] b) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b));
    }

    /**
     * Deletes bottom-up: files in visitFile, each directory after its contents. The walk does not
     * follow symbolic links, so a link is deleted itself and its target is kept. The
     * NOFOLLOW_LINKS check lets a dangling link still count as present and be deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        Files.walkFileTree(p, new SimpleFileVisitor<>() {
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException { Files.delete(f); return FileVisitResult.CONTINUE; }
            public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException { Files.delete(d); return FileVisitResult.CONTINUE; }
        });
    }

    /** Fingerprint of files (path, size, mtime) plus this tool's own text. */
    static String fingerprint(Collection<Path> files) throws Exception {
        // Seeding with the script's hash means any edit to this file changes every stamp. Each
        // existing regular file adds its path, size and modification time rather than its
        // contents; missing paths and directories add nothing.
        StringBuilder sb = new StringBuilder(toolHash());
        for (Path f : files) {
            if (Files.isRegularFile(f)) sb.append(f).append(Files.size(f)).append(Files.getLastModifiedTime(f).toMillis()).append('\n');
        }
        return sha(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static List<Path> walk(Path root) throws IOException {
        // A missing or non-directory root gives an empty list rather than an error. Sorting keeps
        // iteration order stable between runs, and with it fingerprints and which file wins
        // first-come copying.
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    // ------------------------------------------------------------------ unpack-aars

    static void unpackAars(Map<String, List<String>> o) throws Exception {
        // The list file holds archive paths joined by the platform path separator. An empty or
        // blank file means no libraries, which still produces empty outputs and a stamp.
        String list = Files.readString(Path.of(opt(o, "list"))).trim();
        List<Path> aars = list.isEmpty() ? List.of()
                : Arrays.stream(list.split(File.pathSeparator)).map(Path::of).collect(Collectors.toList());
        Path classes = Path.of(opt(o, "classes")), export = Path.of(opt(o, "export"));
        String fp = fingerprint(aars);
        Path stamp = export.resolve(".fingerprint");
        // The early return also needs the classes directory, so deleting that directory alone
        // forces a full unpack.
        if (Files.exists(stamp) && Files.readString(stamp).equals(fp) && Files.isDirectory(classes)) return;
        // Both outputs are cleared before refilling so nothing from a dropped archive remains. The
        // stamp lives inside export and is deleted here; it is rewritten only at the very end, so
        // a run that throws leaves no stamp.
        deleteTree(classes);
        deleteTree(export);
        Files.createDirectories(classes);
        Files.createDirectories(export);
        // Loaded once for all libraries, since loading runs aapt over the framework.
        Framework fw = Framework.load(opt(o, "framework"), opt(o, "aapt"));
        // Service files of the same name occur in many jars. They are gathered across all archives
        // and written once after the loop, so no copy overwrites another; the TreeMap sorts the
        // write order.
        Map<String, ByteArrayOutputStream> services = new TreeMap<>();
        StringBuilder tsv = new StringBuilder(), log = new StringBuilder();
        int n = 0;
        for (Path aar : aars) {
            n++;
            // The three-digit counter keeps directories in list order and unique even for two
            // archives with equal coordinates; n is also the first tsv column.
            String name = String.format("%03d-%s", n, libName(aar));
            Path dir = export.resolve(name);
            Files.createDirectories(dir);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String en = e.getName();
                    // Only the main classes jar and jars under libs/ reach the classes directory;
                    // entries of other kinds are neither expanded nor exported.
                    if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unzipClasses(in, classes, services, name);
                        }
                    } else if (en.startsWith("res/") || en.startsWith("assets/") || en.equals("R.txt") || en.equals("AndroidManifest.xml")) {
                        // Entries keep their archive path under the library directory, so res/ and
                        // assets/ end up as siblings of R.txt and AndroidManifest.xml;
                        // process-resources and mergeManifest rely on that to go from one to the
                        // others.
                        Path out = dir.resolve(en);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
            String pkg = "";
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // The package comes from a text regex, not an XML parse. No manifest or no match
                // leaves it empty, which later keeps the library out of per-package R classes.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) pkg = m.group(1);
            }
            Path res = dir.resolve("res");
            // Only the exported copy is rewritten; the archive itself is untouched.
            if (Files.isDirectory(res)) new ResRewriter(fw, name, log).rewrite(res);
            // One row per archive: index, package, res path or empty, R.txt path or empty. Empty
            // fields still get their tab, so every row has four columns.
            tsv.append(n).append('\t').append(pkg).append('\t').append(Files.isDirectory(res) ? res : "").append('\t')
                    .append(Files.exists(dir.resolve("R.txt")) ? dir.resolve("R.txt") : "").append('\n');
        }
        for (Map.Entry<String, ByteArrayOutputStream> s : services.entrySet()) {
            Path out = classes.resolve(s.getKey());
            Files.createDirectories(out.getParent());
            Files.write(out, s.getValue().toByteArray());
        }
        Files.writeString(export.resolve("libraries.tsv"), tsv.toString());
        Files.writeString(export.resolve("rewrites.log"), log.toString());
        // Written last, so the stamp exists only after every step above succeeded.
        Files.writeString(stamp, fp);
    }

    static String libName(Path aar) {
        // .../group/path/artifact/version/artifact-version.aar -> group_artifact_version
        Path v = aar.getParent(), a = v.getParent();
        String group = "";
        Path repo = a.getParent();
        List<String> g = new ArrayList<>();
        for (Path p = repo; p != null && p.getFileName() != null && !p.getFileName().toString().equals("repository"); p = p.getParent()) g.add(0, p.getFileName().toString());
        group = String.join(".", g);
        return group + "_" + a.getFileName() + "_" + v.getFileName();
    }

    static void unzipClasses(InputStream jar, Path classes, Map<String, ByteArrayOutputStream> services, String lib) throws IOException {
        // Not closed here: the caller's try-with-resources closes the entry stream underneath.
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String en = e.getName();
            if (e.isDirectory() || en.contains("..")) continue;
            String upper = en.toUpperCase(Locale.ROOT);
            // Jar manifests and signature files are dropped, since each describes only the jar it
            // came from.
            if (upper.equals("META-INF/MANIFEST.MF") || (upper.startsWith("META-INF/") && (upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA")))) continue;
            byte[] data = zin.readAllBytes();
            // Each copy's bytes plus a newline are appended, so the merged file lists the
            // providers of all jars, one block per jar, in reading order.
            if (en.startsWith("META-INF/services/")) {
                ByteArrayOutputStream b = services.computeIfAbsent(en, k -> new ByteArrayOutputStream());
                b.write(data);
                b.write('\n');
                continue;
            }
            Path out = classes.resolve(en);
            // On a name clash a Kotlin module file gets the library directory name as suffix, e.g.
            // x.kotlin_module becomes x_001-g_art_ver.kotlin_module. Any other duplicate, such as
            // the same class in two jars, is overwritten by the later archive.
            if (en.endsWith(".kotlin_module") && Files.exists(out)) out = classes.resolve(en.replace(".kotlin_module", "_" + lib + ".kotlin_module"));
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
    }

    /** Public symbols of the -I framework: what aapt v1 can resolve as android:... */
    static class Framework {
        final Set<String> symbols = new HashSet<>(); // "attr/name", "color/name", ...

        /**
         * Runs aapt's resource dump on the framework APK and keeps the type/name of each spec line
         * whose flags have bit 0x40000000 set; this set answers every android: lookup the rewriter
         * makes.
         */
        static Framework load(String apk, String aapt) throws Exception {
            Framework f = new Framework();
            Process p = new ProcessBuilder(aapt, "dump", "resources", apk).redirectErrorStream(true).start();
            Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+/[\\w.]+): flags=0x([0-9a-f]+)");
            // Errors are merged into stdout and the stream is read to its end before waitFor, so
            // the process cannot stall on a full pipe.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String l; (l = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(l);
                    if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) f.symbols.add(m.group(1));
                }
            }
            // A failed dump, or output with no matching spec line, aborts rather than leaving an
            // empty set that would make every framework name look unknown.
            if (p.waitFor() != 0 || f.symbols.isEmpty()) throw new IOException("aapt dump resources " + apk + " failed");
            return f;
        }

        /**
         * Keys are "type/name", e.g. has("attr", "textColor") looks up "attr/textColor".
         */
        boolean has(String type, String name) { return symbols.contains(type + "/" + name); }
    }

    /** Rewrites a library's res copy so that aapt v1 takes it (rules R1-R7 of BUILD-NOTES). */
    static class ResRewriter {
        /**
         * Formats for framework attrs the framework lacks; a styleable naming any other such attr
         * stops the build in rewriteValues.
         */
        static final Map<String, String> NEW_ATTR_FORMATS = Map.of("lStar", "float");
        final Framework fw;
        final String lib;
        final StringBuilder log;

        ResRewriter(Framework fw, String lib, StringBuilder log) { this.fw = fw; this.lib = lib; this.log = log; }

        /**
         * Each log line holds the library directory name, rule, parent directory/file name and the
         * affected name, tab-separated; every rewriter of a run appends to the one buffer that
         * becomes rewrites.log.
         */
        void note(Path f, String rule, String what) { log.append(lib).append('\t').append(rule).append('\t').append(f.getParent().getFileName()).append('/').append(f.getFileName()).append('\t').append(what).append('\n'); }

        void rewrite(Path res) throws Exception {
            List<Path> xml = walk(res).stream().filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
            // R1: macros (aapt2 only) are inlined
            Map<String, String> macros = new HashMap<>();
            // The first pass collects the whole library's macros before any substitution, so a
            // reference resolves even when its definition sits in another file. Files holding
            // definitions are rewritten at once without them. Only plain-text macro bodies match,
            // and a name defined twice keeps the value met last in walk order.
            Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
            for (Path f : xml) {
                String s = Files.readString(f);
                Matcher m = macro.matcher(s);
                boolean any = false;
                while (m.find()) { macros.put(m.group(1), m.group(2)); any = true; }
                if (any) Files.writeString(f, m.replaceAll(""));
            }
            for (Path f : xml) {
                String s = Files.readString(f), orig = s;
                if (!macros.isEmpty() && s.contains("@macro/")) {
                    Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(s);
                    StringBuilder sb = new StringBuilder();
                    // An undefined macro name is put back unchanged but is still logged as R1.
                    while (m.find()) { m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group()))); note(f, "R1", m.group()); }
                    m.appendTail(sb);
                    s = sb.toString();
                }
                // Directories such as values or values-v21 get the values rules, all others get
                // rewriteOther, and every file then gets the framework reference check.
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                if (values) s = rewriteValues(f, s);
                else s = rewriteOther(f, s);
                s = rewriteFrameworkRefs(f, s);
                // Files whose text did not change are not written back.
                if (!s.equals(orig)) Files.writeString(f, s);
            }
        }

        String rewriteValues(Path f, String s) {
            // R2: <id name="x"/> -> <item type="id" name="x"/>
            Matcher m = Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)").matcher(s);
            // <id name="x"/> and <id name="x"></id> both become <item type="id" name="x"/>; the
            // log names only the first match, though all are replaced.
            if (m.find()) { note(f, "R2", m.group(1)); s = m.replaceAll("<item type=\"id\" name=\"$1\"/>"); }
            // R7: fraction dimens
            m = Pattern.compile("<dimen name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>").matcher(s);
            // Only values ending in % or %p qualify, e.g. <dimen name="w">50%</dimen> becomes an
            // item of format fraction holding 50%; plain numbers and units stay as they are.
            if (m.find()) { note(f, "R7", m.group(1)); s = m.replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>"); }
            // R3b / R4a / R3: inside declare-styleable
            Matcher ds = Pattern.compile("(?s)(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)").matcher(s);
            // Each styleable body is rewritten on its own, then spliced back between its original
            // opening and closing tags.
            StringBuilder sb = new StringBuilder();
            while (ds.find()) {
                String body = ds.group(2);
                // Matches an attr whose name is android:..., with group 1 and group 3 holding the
                // other attributes before and after it and group 4 telling whether the tag closes
                // itself.
                Matcher a = Pattern.compile("<attr((?:\\s+[\\w:]+=\"[^\"]*\")*?)\\s+name=\"android:(\\w+)\"([^>]*?)(/>|>)").matcher(body);
                StringBuilder nb = new StringBuilder();
                while (a.find()) {
                    String name = a.group(2), rest = a.group(1) + a.group(3), end = a.group(4);
                    String rep = a.group();
                    if (fw.has("attr", name)) {
                        // A self-closing framework attr that carries a format is cut to a bare
                        // name reference; one with a body is left untouched.
                        if (rest.contains("format=") && end.equals("/>")) { rep = "<attr name=\"android:" + name + "\"/>"; note(f, "R3b", name); }
                    } else {
                        String fmt = NEW_ATTR_FORMATS.get(name);
                        if (fmt == null) throw new IllegalStateException(lib + ": framework attr android:" + name + " is newer than the framework: add a rule");
                        // A framework attr the framework lacks becomes a local attr with an
                        // underscore name and the table's format, e.g. android:lStar turns into
                        // <attr name="android_lStar" format="float"/>; the original closing form
                        // is kept.
                        rep = "<attr name=\"android_" + name + "\" format=\"" + fmt + "\"" + end;
                        note(f, "R4a", name);
                    }
                    a.appendReplacement(nb, Matcher.quoteReplacement(rep));
                }
                a.appendTail(nb);
                // R3: duplicate attrs in one styleable
                Set<String> seen = new HashSet<>();
                // Only self-closing attrs are compared, by full name after the rewrite above, so
                // two forms of one android attr count as duplicates; the first stays and later
                // ones are cut along with the whitespace before them.
                Matcher d = Pattern.compile("\\s*<attr name=\"([^\"]+)\"[^>]*/>").matcher(nb.toString());
                StringBuilder db = new StringBuilder();
                while (d.find()) {
                    if (!seen.add(d.group(1))) { d.appendReplacement(db, ""); note(f, "R3", d.group(1)); }
                    else d.appendReplacement(db, Matcher.quoteReplacement(d.group()));
                }
                d.appendTail(db);
                ds.appendReplacement(sb, Matcher.quoteReplacement(ds.group(1) + db + ds.group(3)));
            }
            ds.appendTail(sb);
            s = sb.toString();
            // R4b: style items naming new framework attrs
            m = Pattern.compile("(?s)\\s*<item name=\"android:(\\w+)\">.*?</item>").matcher(s);
            sb = new StringBuilder();
            while (m.find()) {
                if (fw.has("attr", m.group(1))) m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                else { m.appendReplacement(sb, ""); note(f, "R4b", m.group(1)); }
            }
            m.appendTail(sb);
            return sb.toString();
        }

        String rewriteOther(Path f, String s) {
            // R4c: XML attributes android:NEW="..." removed
            Matcher m = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                if (fw.has("attr", m.group(1))) m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                else { m.appendReplacement(sb, ""); note(f, "R4c", m.group(1)); }
            }
            m.appendTail(sb);
            s = sb.toString();
            // R6: @id/x created by @+id/x in the same file
            Set<String> created = new HashSet<>();
            // Every id created anywhere in the file is gathered first, so a reference written
            // before the element that creates it is also caught.
            Matcher c = Pattern.compile("@\\+id/([\\w.]+)").matcher(s);
            while (c.find()) created.add(c.group(1));
            // Only quoted values that are exactly "@id/x" change, e.g. "@id/title" becomes
            // "@+id/title" when the file also has @+id/title; ids created in other files stay as
            // references.
            m = Pattern.compile("\"@id/([\\w.]+)\"").matcher(s);
            sb = new StringBuilder();
            while (m.find()) {
                if (created.contains(m.group(1))) { m.appendReplacement(sb, Matcher.quoteReplacement("\"@+id/" + m.group(1) + "\"")); note(f, "R6", m.group(1)); }
                else m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
            m.appendTail(sb);
            return sb.toString();
        }

        String rewriteFrameworkRefs(Path f, String s) {
            // R5: @android:color/<new> -> gray; any other new framework reference stops the build
            StringBuilder sb = new StringBuilder();
            // Runs on every file, values included, after the other rules.
            Matcher r = Pattern.compile("@android:(\\w+)/([\\w.]+)").matcher(s);
            while (r.find()) {
                String type = r.group(1), name = r.group(2);
                // id references pass without lookup; any other type passes when the framework has
                // the name.
                if (type.equals("id") || fw.has(type, name)) { r.appendReplacement(sb, Matcher.quoteReplacement(r.group())); continue; }
                if (!type.equals("color")) throw new IllegalStateException(lib + ": " + f + " names @android:" + type + "/" + name + ", newer than the framework: add a rule");
                // The replacement has no group references, so it needs no quoting; e.g. an
                // @android:color name missing from the framework becomes #ff808080.
                r.appendReplacement(sb, "#ff808080");
                note(f, "R5", name);
            }
            r.appendTail(sb);
            return sb.toString();
        }
    }

    // ------------------------------------------------------------------ stage-sources

    static void stageSources(Map<String, List<String>> o) throws Exception {
        // out is the mirror; classes and status hold output derived from it and are discarded when
        // it changes.
        Path out = Path.of(opt(o, "out")), classes = Path.of(opt(o, "classes")), status = Path.of(opt(o, "status"));
        // all=true stages the whole tree: only '!' patterns then apply.
        boolean all = Boolean.parseBoolean(opt(o, "all"));
        List<String[]> patterns = new ArrayList<>(); // {pattern, regex}
        Path excludes = Path.of(opt(o, "excludes"));
        if (Files.exists(excludes)) {
            for (String l : Files.readAllLines(excludes)) {
                // Text after # is a comment; lines left blank are dropped by the isEmpty check
                // below.
                l = l.replaceAll("#.*", "").trim();
                // '!path': left out for good, also in the whole-tree compile
                boolean forGood = l.startsWith("!");
                if (forGood) l = l.substring(1).trim();
                // Each entry keeps the pattern text beside its regex, so the unused-pattern
                // warning can print it.
                if (!l.isEmpty() && (forGood || !all)) patterns.add(new String[] {l, globToRegex(l)});
            }
        }
        Map<String, Path> wanted = new TreeMap<>();
        Set<String> used = new HashSet<>();
        for (String root : o.get("src")) {
            // Roots are made absolute and normalized, so link targets are absolute paths that the
            // comparison below can match exactly.
            Path r = Path.of(root).toAbsolutePath().normalize();
            for (Path f : walk(r)) {
                String rel = r.relativize(f).toString().replace(File.separatorChar, '/');
                if (!(rel.endsWith(".java") || rel.endsWith(".kt"))) continue;
                boolean skip = false;
                // Matching is against the whole path relative to its root, with / separators;
                // every pattern that matches is marked used, not only the first.
                for (String[] p : patterns) if (rel.matches(p[1])) { skip = true; used.add(p[0]); }
                if (skip) continue;
                // Two roots giving one relative path would collide in the mirror, so that stops
                // the build.
                if (wanted.put(rel, f) != null) throw new IllegalStateException(rel + " stands in two source roots");
            }
        }
        // Unused patterns only warn on stderr; with all=true the plain patterns are never loaded,
        // so they never warn.
        for (String[] p : patterns) if (!used.contains(p[0])) System.err.println("stage-sources: WARNING: pattern matches nothing: " + p[0]);
        boolean changed = false;
        Set<String> present = new HashSet<>();
        if (Files.isDirectory(out)) {
            try (Stream<Path> s = Files.walk(out)) {
                // Files.walk does not follow links, so links are seen as links. An entry stays
                // only if it is a link pointing exactly at the wanted target; stale links and
                // plain files are deleted and count as a change.
                for (Path f : s.filter(p -> Files.isSymbolicLink(p) || Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS)).collect(Collectors.toList())) {
                    String rel = out.relativize(f).toString().replace(File.separatorChar, '/');
                    Path target = wanted.get(rel);
                    if (target != null && Files.isSymbolicLink(f) && Files.readSymbolicLink(f).equals(target)) present.add(rel);
                    else { Files.delete(f); changed = true; }
                }
            }
        }
        // Missing links are created after the cleanup; directories left empty by deletions remain.
        for (Map.Entry<String, Path> e : wanted.entrySet()) {
            if (present.contains(e.getKey())) continue;
            Path link = out.resolve(e.getKey());
            Files.createDirectories(link.getParent());
            Files.createSymbolicLink(link, e.getValue());
            changed = true;
        }
        // Any change removes the classes and status outputs, so nothing built from the previous
        // set of sources survives.
        if (changed) {
            deleteTree(classes);
            deleteTree(status);
        }
        System.out.println("stage-sources: " + wanted.size() + " sources staged" + (all ? " (whole tree)" : "") + (changed ? ", changed" : ""));
    }

    static String globToRegex(String glob) {
        // A trailing slash means everything below that directory.
        if (glob.endsWith("/")) glob += "**";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '*' && i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
                i++;
                if (i + 1 < glob.length() && glob.charAt(i + 1) == '/') { i++; sb.append("(?:.*/)?"); } else sb.append(".*");
            } else if (c == '*') sb.append("[^/]*");
            else if (c == '?') sb.append("[^/]");
            else sb.append(Pattern.quote(String.valueOf(c)));
        }
        // A single * or ? never crosses a slash, so "*.kt" matches top-level files only; other
        // characters are quoted one by one, and String.matches needs the whole path to match.
        return sb.toString();
    }

    // ------------------------------------------------------------------ process-resources

    static void processResources(Map<String, List<String>> o) throws Exception {
        Path manifest = Path.of(opt(o, "manifest")), res = Path.of(opt(o, "res")), assets = Path.of(opt(o, "assets"));
        Path libs = Path.of(opt(o, "libs")), out = Path.of(opt(o, "out")), rOut = Path.of(opt(o, "r-out")), testConfig = Path.of(opt(o, "test-config"));
        String pkg = opt(o, "package"), aapt = opt(o, "aapt"), framework = opt(o, "framework");
        List<String> extraR = o.getOrDefault("extra-r", List.of());
        List<String[]> libraries = new ArrayList<>();
        // The -1 limit keeps trailing empty fields, so every row has four columns even when res
        // and R.txt are both empty.
        for (String l : Files.readAllLines(libs.resolve("libraries.tsv"))) if (!l.isBlank()) libraries.add(l.split("\t", -1));

        List<Path> inputs = new ArrayList<>();
        inputs.add(manifest);
        inputs.addAll(walk(res));
        inputs.addAll(walk(assets));
        inputs.add(libs.resolve(".fingerprint"));
        // The library stamp stands for everything unpack-aars exported, so a fresh unpack changes
        // this fingerprint; extra-r values are appended because they change the output without
        // touching any file.
        String fp = fingerprint(inputs) + String.join(",", extraR);
        Path stamp = out.resolve(".fingerprint");
        // The stamp sits inside out, so the deleteTree below removes it; it is written again only
        // at the end, after everything succeeded.
        if (Files.exists(stamp) && Files.readString(stamp).equals(fp) && Files.isDirectory(rOut)) return;
        deleteTree(out);
        deleteTree(rOut);
        Files.createDirectories(out);

        Path merged = out.resolve("AndroidManifest.xml");
        mergeManifest(manifest, libraries, pkg, merged);

        Path mergedAssets = out.resolve("assets");
        Files.createDirectories(mergedAssets);
        List<Path> assetRoots = new ArrayList<>();
        assetRoots.add(assets);
        // A library's asset directory is the sibling of its res directory, or of its R.txt when
        // there is no res; libraries with neither are skipped.
        for (String[] l : libraries) if (!l[2].isEmpty() || !l[3].isEmpty()) assetRoots.add(Path.of(l[2].isEmpty() ? l[3] : l[2]).getParent().resolve("assets"));
        for (Path root : assetRoots) {
            for (Path f : walk(root)) {
                Path dst = mergedAssets.resolve(root.relativize(f).toString());
                // App assets come first and each relative path is copied once, so the app
                // overrides libraries and an earlier library overrides a later one.
                if (Files.exists(dst)) continue;
                Files.createDirectories(dst.getParent());
                Files.copy(f, dst);
            }
        }

        // -m makes package directories under r-src, and --output-text-symbols has aapt write R.txt
        // into out, which is read below.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "-M", merged.toString(),
                "-I", framework, "-F", out.resolve("resources.ap_").toString(), "-J", out.resolve("r-src").toString(),
                "--output-text-symbols", out.toString()));
        Files.createDirectories(out.resolve("r-src"));
        // The app's res directory is passed only if it exists, then each library's res directory
        // in tsv order.
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (String[] l : libraries) if (!l[2].isEmpty()) { cmd.add("-S"); cmd.add(l[2]); }
        cmd.add("-A");
        cmd.add(mergedAssets.toString());
        // The command is saved to aapt.cmd, joined with spaces, so it can be rerun by hand; the
        // error message points at it.
        Files.writeString(out.resolve("aapt.cmd"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("aapt failed (command in " + out.resolve("aapt.cmd") + ")");

        // R classes from R.txt
        List<String> rtxt = Files.readAllLines(out.resolve("R.txt"));
        // aapt's R.txt holds the final ids for all merged resources, libraries included.
        Map<String, Map<String, String>> table = parseRtxt(rtxt); // type -> name -> "int ..." line
        // The app package and each extra-r package get the full table.
        writeR(rOut, pkg, table, null);
        for (String extra : extraR) writeR(rOut, extra, table, null);
        Map<String, Set<String>> perPackage = new TreeMap<>();
        for (String[] l : libraries) {
            // A library gets its own R class only with a package and an R.txt, and only if its
            // package is not already covered by a full class above.
            if (l[1].isEmpty() || l[3].isEmpty() || l[1].equals(pkg) || extraR.contains(l[1])) continue;
            Set<String> keys = perPackage.computeIfAbsent(l[1], k -> new TreeSet<>());
            for (String line : Files.readAllLines(Path.of(l[3]))) {
                String[] t = line.trim().split("\\s+");
                // Library R.txt lines read "int type name value", so tokens 1 and 2 give the
                // type/name key; libraries sharing a package merge their keys into one set.
                if (t.length >= 3) keys.add(t[1] + "/" + t[2]);
            }
        }
        // Values come from the app's table, so library R classes carry the same ids as the app; a
        // key missing from the app's R.txt is not emitted.
        for (Map.Entry<String, Set<String>> e : perPackage.entrySet()) if (!e.getValue().isEmpty()) writeR(rOut, e.getKey(), table, e.getValue());
        Path manifestJava = out.resolve("r-src").resolve(pkg.replace('.', '/')).resolve("Manifest.java");
        // Copied only when aapt generated one for the app package.
        if (Files.exists(manifestJava)) Files.copy(manifestJava, rOut.resolve(pkg.replace('.', '/')).resolve("Manifest.java"), StandardCopyOption.REPLACE_EXISTING);

        // Paths are absolute so the properties stay valid whatever working directory the tests
        // start in.
        Files.createDirectories(testConfig.resolve("com/android/tools"));
        Files.writeString(testConfig.resolve("com/android/tools/test_config.properties"),
                "android_merged_manifest=" + merged.toAbsolutePath() + "\n"
                        + "android_resource_apk=" + out.resolve("resources.ap_").toAbsolutePath() + "\n"
                        + "android_merged_assets=" + mergedAssets.toAbsolutePath() + "\n"
                        + "android_custom_package=" + pkg + "\n");
        Files.writeString(stamp, fp);
    }

    static Map<String, Map<String, String>> parseRtxt(List<String> lines) {
        Map<String, Map<String, String>> t = new TreeMap<>();
        for (String l : lines) {
            // "int[] styleable Foo { 0x7f010000, 0x7f010001 }" splits into four with the whole
            // brace list as the value; lines with fewer than four tokens are skipped.
            String[] p = l.trim().split("\\s+", 4);
            if (p.length < 4) continue;
            // Types are sorted and names keep R.txt order; a repeated name replaces the value but
            // keeps its first position.
            t.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], l.trim());
        }
        return t;
    }

    /**
     * A null only means every entry; otherwise just the listed type/name keys are written.
     */
    static void writeR(Path rOut, String pkg, Map<String, Map<String, String>> table, Set<String> only) throws IOException {
        StringBuilder sb = new StringBuilder("/* Generated by build-tools/AndroidBuild.java from aapt's R.txt. */\npackage ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> type : table.entrySet()) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : type.getValue().entrySet()) {
                String name = e.getKey();
                if (only != null && !only.contains(type.getKey() + "/" + name)) continue;
                String[] p = e.getValue().split("\\s+", 4);
                // The value is copied verbatim, so a brace list becomes a Java array initializer
                // and a hex number stays a hex literal.
                if (p[0].equals("int[]")) body.append("    public static final int[] ").append(name).append(" = ").append(p[3]).append(";\n");
                else body.append("    public static final int ").append(name).append(" = ").append(p[3]).append(";\n");
            }
            // Types with no selected entries are left out of the class.
            if (body.length() > 0) sb.append("  public static final class ").append(type.getKey()).append(" {\n").append(body).append("  }\n");
        }
        sb.append("}\n");
        Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    // merged manifest: the app's, plus what every library declares (a minimal merger)
    static void mergeManifest(Path appManifest, List<String[]> libraries, String pkg, Path out) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Needed for the getAttributeNS lookups on android: and tools: attributes.
        dbf.setNamespaceAware(true);
        Document app = dbf.newDocumentBuilder().parse(appManifest.toFile());
        Element root = app.getDocumentElement();
        Element application = first(root, "application");
        // An application element is created if the app has none, so library components and
        // insertBefore always have an anchor.
        if (application == null) { application = app.createElement("application"); root.appendChild(application); }
        Set<String> removed = new HashSet<>();
        Map<String, Element> components = new HashMap<>();
        for (Element c : children(application)) {
            String name = c.getAttributeNS(ANDROID_NS, "name");
            // App components marked tools:node="remove" are recorded by tag|name and dropped, so
            // the library loop never adds them back; children returns a copy, so removing while
            // iterating skips nothing.
            if ("remove".equals(c.getAttributeNS(TOOLS_NS, "node"))) { removed.add(c.getTagName() + "|" + name); application.removeChild(c); continue; }
            components.put(c.getTagName() + "|" + name, c);
        }
        Set<String> topLevel = new HashSet<>();
        for (Element c : children(root)) topLevel.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"));
        // Only these tags come from libraries; anything else in a library manifest is ignored.
        List<String> topTags = List.of("uses-permission", "uses-permission-sdk-23", "permission", "uses-feature", "queries");
        List<String> appTags = List.of("activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library", "property");
        for (String[] l : libraries) {
            if (l[2].isEmpty() && l[3].isEmpty()) continue;
            // The library manifest sits next to its res directory or R.txt in the export
            // directory.
            Path lm = (l[2].isEmpty() ? Path.of(l[3]).getParent() : Path.of(l[2]).getParent()).resolve("AndroidManifest.xml");
            if (!Files.exists(lm)) continue;
            Document d = dbf.newDocumentBuilder().parse(lm.toFile());
            Element lr = d.getDocumentElement();
            String lpkg = lr.getAttribute("package");
            for (Element c : children(lr)) {
                if (!topTags.contains(c.getTagName())) continue;
                String key = c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name");
                // queries elements have no name and are always copied; other top-level entries are
                // added once per tag|name, the app's own taking precedence.
                if (!c.getTagName().equals("queries") && !topLevel.add(key)) continue;
                // Inserted before application so top-level declarations come before it in the
                // output.
                root.insertBefore(app.importNode(c, true), application);
            }
            Element la = first(lr, "application");
            if (la == null) continue;
            for (Element c : children(la)) {
                if (!appTags.contains(c.getTagName())) continue;
                String name = c.getAttributeNS(ANDROID_NS, "name");
                // A relative name like .Foo is expanded with the library's own package so it does
                // not resolve against the app; done before building the key so it matches full
                // names in the app.
                if (name.startsWith(".")) c.setAttributeNS(ANDROID_NS, "android:name", lpkg + name);
                String key = c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name");
                if (removed.contains(key)) continue;
                Element have = components.get(key);
                // A new component is imported and registered, so a later library declaring it
                // merges into it. For one already present only children with a new tag|name are
                // added, and its attributes stay as first declared.
                if (have == null) {
                    Element imp = (Element) app.importNode(c, true);
                    application.appendChild(imp);
                    components.put(key, imp);
                } else {
                    Set<String> kids = new HashSet<>();
                    for (Element k : children(have)) kids.add(k.getTagName() + "|" + k.getAttributeNS(ANDROID_NS, "name"));
                    for (Element k : children(c)) {
                        String kk = k.getTagName() + "|" + k.getAttributeNS(ANDROID_NS, "name");
                        if (removed.contains(kk)) continue;
                        if (kids.add(kk)) have.appendChild(app.importNode(k, true));
                    }
                }
            }
        }
        // children of components marked tools:node="remove" in the app manifest (e.g. an initializer's meta-data)
        stripRemoved(root);
        replacePlaceholders(root, pkg);
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(app), new StreamResult(out.toFile()));
    }

    /**
     * In each element, every child sharing tag|name with a child marked remove is dropped, the
     * marked one and library copies merged beside it alike. E.g. an app provider holding meta-data
     * X marked remove, with a library's meta-data X merged in, loses both; recursion then enters
     * the remaining children.
     */
    static void stripRemoved(Element e) {
        Set<String> removed = new HashSet<>();
        for (Element c : children(e)) if ("remove".equals(c.getAttributeNS(TOOLS_NS, "node"))) removed.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"));
        for (Element c : children(e)) {
            if (removed.contains(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"))) e.removeChild(c);
            else stripRemoved(c);
        }
        NamedNodeMap attrs = e.getAttributes();
        // Runs backwards because the attribute map is live and shrinks on each removal; every
        // tools: attribute goes, so none reaches the output.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI())) e.removeAttributeNode(a);
        }
    }

    static void replacePlaceholders(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // Only attribute values are searched; setValue keeps the attribute count, so the
            // forward loop stays valid.
            if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", pkg));
        }
        for (Element c : children(e)) replacePlaceholders(c, pkg);
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        // Returns a copy holding only element children, so callers may remove or append nodes
        // while looping over it.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    static Element first(Element e, String tag) {
        // Returns null when no direct child has the tag; deeper elements are not searched.
        for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
        return null;
    }
}
