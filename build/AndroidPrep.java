import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Build helper run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's
 * single-file launcher: java build/AndroidPrep.java. Needs only the JDK and Debian's aapt.
 *
 * 1. Every AAR that maven-dependency-plugin copied to target/aar-files/{main,test} is unzipped
 *    to target/aar/{main,test}/NAME; its classes.jar and libs/*.jar are exploded into
 *    target/classes (main) or target/test-classes (test), so javac and surefire see them.
 * 2. The res/ folders of the main AARs are copied to target/aar-res/NAME, rewritten so that
 *    aapt 1 (Android 10, framework-res API 29) accepts them as overlays:
 *    - an attr defined (format or enum/flag values) by an earlier library becomes a plain
 *      reference <attr name="x"/> ("already defined with incompatible format");
 *    - <id name="x"/> becomes <item type="id" name="x"/>;
 *    - android:X attributes / attr references / style items unknown to framework-res.apk
 *      (API 30+, e.g. android:lStar) are dropped.
 * 3. aapt package: R.java for the app package and for every library with an R.txt
 *    (--extra-packages, same ids), and target/resources.ap_ (binary resources + manifest)
 *    which Robolectric loads through com/android/tools/test_config.properties.
 */
public class AndroidPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static Path T = Paths.get("target");
    static String framework = "/usr/share/android-framework-res/framework-res.apk";
    static Set<String> frameworkAttrs = new HashSet<>();
    static final Map<String, Integer> fixes = new TreeMap<>();
    static void fixed(String what) { fixes.merge(what, 1, Integer::sum); }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) framework = args[0];
        if (args.length > 1) T = Paths.get(args[1]);
        List<Path> mainAars = explode(T.resolve("aar-files/main"), T.resolve("classes"), T.resolve("aar/main"));
        explode(T.resolve("aar-files/test"), T.resolve("test-classes"), T.resolve("aar/test"));
        loadFrameworkAttrs();

        Set<String> definedAttrs = new HashSet<>();
        scanAppAttrs(Paths.get("src/main/res"), definedAttrs);
        Path resOut = T.resolve("aar-res");
        deleteTree(resOut);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path lib : mainAars) {
            Path res = lib.resolve("res");
            if (Files.isDirectory(res)) {
                Path out = resOut.resolve(lib.getFileName());
                copyRes(res, out, definedAttrs);
                if (Files.isDirectory(out)) resDirs.add(out.toString());
            }
            Path rtxt = lib.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        Path gen = T.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", framework, "-J", gen.toString(),
                "-F", T.resolve("resources.ap_").toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        cmd.addAll(List.of("-S", "src/main/res"));
        for (String d : resDirs) cmd.addAll(List.of("-S", d));
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        System.out.println("[android-prep] " + mainAars.size() + " main AARs, R for " + packages.size()
                + " library packages: " + String.join(" ", cmd).replace(" -S ", "\n    -S "));
        System.out.println("[android-prep] resource fixes for aapt 1: " + fixes);
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    /** Unzips each .aar (sorted by name: androidx.* before com.android.support.*) and explodes its jars. */
    static List<Path> explode(Path aarDir, Path classesOut, Path unpackOut) throws IOException {
        List<Path> libs = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return libs;
        Files.createDirectories(classesOut);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = unpackOut.resolve(name);
            deleteTree(dir);
            unzip(Files.newInputStream(aar), dir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) unzip(Files.newInputStream(jar), classesOut);
            libs.add(dir);
        }
        return libs;
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void loadFrameworkAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework).redirectErrorStream(true).start();
        Pattern pat = Pattern.compile("spec resource 0x\\w+ android:attr/(\\S+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = pat.matcher(line);
                if (m.find()) frameworkAttrs.add(m.group(1));
            }
        }
        if (p.waitFor() != 0 || frameworkAttrs.isEmpty()) throw new IllegalStateException("cannot read " + framework);
    }

    static void scanAppAttrs(Path res, Set<String> defined) throws Exception {
        if (!Files.isDirectory(res)) return;
        for (Path f : listFiles(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            NodeList attrs = parse(f).getElementsByTagName("attr");
            for (int i = 0; i < attrs.getLength(); i++) {
                Element a = (Element) attrs.item(i);
                if (isDefinition(a)) defined.add(a.getAttribute("name"));
            }
        }
    }

    static boolean isDefinition(Element a) {
        if (a.getAttribute("name").contains(":")) return false;
        if (a.hasAttribute("format")) return true;
        if (a.getParentNode() instanceof Element && ((Element) a.getParentNode()).getTagName().equals("resources")) return true;
        for (Node n = a.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return true;
        return false;
    }

    static void copyRes(Path res, Path out, Set<String> definedAttrs) throws Exception {
        Set<String> definedHere = new HashSet<>();
        for (Path f : listFiles(res)) {
            Path target = out.resolve(res.relativize(f).toString());
            Files.createDirectories(target.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, target); continue; }
            Document doc = parse(f);
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            boolean changed = values ? fixValues(doc, definedAttrs, definedHere) : dropUnknownAndroidAttrs(doc.getDocumentElement());
            if (changed) write(doc, target); else Files.copy(f, target);
        }
        definedAttrs.addAll(definedHere);
    }

    static boolean fixValues(Document doc, Set<String> definedAttrs, Set<String> definedHere) {
        boolean changed = false;
        for (Element e : elements(doc.getDocumentElement())) {
            String tag = e.getTagName(), name = e.getAttribute("name");
            if (tag.equals("id")) {                              // aapt 1 knows only <item type="id">
                doc.renameNode(e, null, "item"); fixed("<id> -> <item type=id>");
                e.setAttribute("type", "id");
                changed = true;
            } else if (tag.equals("attr")) {
                if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) {
                    e.getParentNode().removeChild(e); changed = true; fixed("dropped <attr name=" + name + ">");
                } else if (isDefinition(e)) {
                    if (definedAttrs.contains(name)) {               // defined by an earlier library
                        fixed("duplicate attr definitions made references");
                        if (((Element) e.getParentNode()).getTagName().equals("resources")) {
                            e.getParentNode().removeChild(e);
                        } else {
                            e.removeAttribute("format");
                            while (e.getFirstChild() != null) e.removeChild(e.getFirstChild());
                        }
                        changed = true;
                    } else {
                        definedHere.add(name);
                    }
                }
            } else if (tag.equals("item") && name.startsWith("android:")
                    && e.getParentNode() instanceof Element && ((Element) e.getParentNode()).getTagName().equals("style")
                    && !frameworkAttrs.contains(name.substring(8))) {
                e.getParentNode().removeChild(e); changed = true; fixed("dropped style item " + name);
            }
        }
        return changed;
    }

    static boolean dropUnknownAndroidAttrs(Element root) {
        boolean changed = false;
        for (Element e : elements(root)) {
            NamedNodeMap attrs = e.getAttributes();
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                if (ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) {
                    e.removeAttributeNode(a); changed = true; fixed("dropped attribute android:" + a.getLocalName());
                }
            }
        }
        return changed;
    }

    static List<Element> elements(Element root) {
        List<Element> all = new ArrayList<>();
        NodeList nl = root.getElementsByTagName("*");
        all.add(root);
        for (int i = 0; i < nl.getLength(); i++) all.add((Element) nl.item(i));
        return all;
    }

    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        String p = parse(manifest).getDocumentElement().getAttribute("package");
        return p.isEmpty() ? null : p;
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory f1 = DocumentBuilderFactory.newInstance();
        f1.setNamespaceAware(true);
        return f1.newDocumentBuilder().parse(f.toFile());
    }

    static void write(Document doc, Path target) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.transform(new DOMSource(doc), new StreamResult(target.toFile()));
    }

    static List<Path> listFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
