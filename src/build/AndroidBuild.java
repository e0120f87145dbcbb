// The Android part of the Maven build, run by exec-maven-plugin in generate-sources as
//   java -Dapp.package=... src/build/AndroidBuild.java
// (a single-file Java program: only the JDK is needed, no compile step, no plugin to install).
//
// 1. AARs: unpacks every AAR listed in target/android/aars-{main,test}.txt (written by
//    maven-dependency-plugin:build-classpath) and copies the classes of classes.jar and libs/*.jar
//    into target/classes (main) or target/test-classes (test-only AARs), where kotlinc, javac and
//    surefire see them. Res folders are copied with two fixes that aapt 1 needs.
// 2. Data binding: layouts under src/main/res whose root is <layout> are stripped to plain layouts
//    and a binding class is written for each, plus androidx.databinding.DataBinderMapperImpl,
//    androidx.databinding.DataBindingComponent and <app.package>.BR.
// 3. aapt package: links app res + AAR res against framework-res.apk into target/android/resources.ap_
//    and writes R.java for the app package, every AAR package and -Dextra.packages.
// 4. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Steps run in a fixed order inside main: AAR res and the stripped app layouts must be on disk
 * before ids are collected, and both must exist before aapt reads them.
 */
public class AndroidBuild {
  /**
   * Ids and tags are read and written by this namespace URI, so a layout may bind any prefix to
   * it; generated tags are written with the prefix android.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

  /**
   * Each setting is a system property with a default, except app.package. Paths are resolved
   * against basedir, which defaults to the working directory, and are absolute from here on.
   */
  public static void main(String[] args) throws Exception {
    Path base = Paths.get(System.getProperty("basedir", ".")).toAbsolutePath().normalize();
    Path target = base.resolve("target");
    Path work = target.resolve("android");
    Path gen = target.resolve("generated-sources/android");
    String appPkg = System.getProperty("app.package");
    // Colon-separated and blank pieces are dropped, so "a.b::c.d " becomes [a.b, c.d].
    List<String> extra = split(System.getProperty("extra.packages", ""));
    String aapt = System.getProperty("aapt", "aapt");
    String framework = System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk");
    Path manifest = base.resolve(System.getProperty("manifest", "src/main/AndroidManifest.xml"));
    Path appRes = base.resolve(System.getProperty("res", "src/main/res"));

    // Checked before anything is deleted, so a missing framework APK leaves the previous run's
    // output as it was.
    if (!Files.isRegularFile(Paths.get(framework)))
      throw new IllegalStateException(framework + " is missing: apt-get install aapt android-framework-res");
    // Generated sources and the unpacked AAR and res copies are removed, so files from a layout or
    // AAR that is gone do not carry over. Classes already copied into target/classes are not
    // removed here.
    deleteTree(gen);
    deleteTree(work.resolve("aar"));
    deleteTree(work.resolve("res"));
    Files.createDirectories(gen);

    // 1. AARs
    List<Path> mainAars = readList(work.resolve("aars-main.txt"));
    // A missing list file gives an empty, mutable list, which removeAll on the next line needs.
    List<Path> testAars = readList(work.resolve("aars-test.txt"));
    // Paths are compared for equality, so an AAR on both classpaths is unpacked once, into
    // target/classes only.
    testAars.removeAll(mainAars);
    // Kept in mainAars order; it becomes the order of the AAR -S flags given to aapt.
    List<Path> libRes = new ArrayList<>();
    // A LinkedHashSet keeps the first-seen order and merges AARs that share a package into one R
    // class.
    Set<String> libPkgs = new LinkedHashSet<>();
    for (Path aar : mainAars) {
      Path dir = unpackAar(aar, work.resolve("aar"), target.resolve("classes"));
      if (Files.isDirectory(dir.resolve("res"))) libRes.add(dir.resolve("res"));
      // Null when the AAR has no manifest or no package attribute; such an AAR gets no R class of
      // its own.
      String p = manifestPackage(dir.resolve("AndroidManifest.xml"));
      if (p != null) libPkgs.add(p);
    }
    // For test-only AARs only the classes are used: their res and package are not passed to aapt.
    for (Path aar : testAars) unpackAar(aar, work.resolve("aar"), target.resolve("test-classes"));

    // 2. app res, with data binding layouts stripped and their classes written
    Path res = work.resolve("res");
    // Layouts accumulate across the whole walk; includes and generation are resolved only after
    // every file is seen.
    DataBinding db = new DataBinding(appPkg, gen);
    if (Files.isDirectory(appRes)) {
      try (Stream<Path> s = Files.walk(appRes)) {
        // Sorted so each run visits files in the same order. A layout name present in several
        // layout folders is merged into one Layout.
        for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
          // The relative path is mirrored under the copy, e.g. src/main/res/layout/a.xml becomes
          // target/android/res/layout/a.xml.
          Path out = res.resolve(appRes.relativize(f).toString());
          Files.createDirectories(out.getParent());
          // Any folder starting with "layout" counts, so qualified folders such as layout-land are
          // included. Non-XML files are always copied unchanged.
          boolean layout = f.getParent().getFileName().toString().startsWith("layout") && f.toString().endsWith(".xml");
          // isBindingLayout parses the file, so an XML layout that is not well formed stops the
          // build here.
          if (layout && db.isBindingLayout(f)) db.strip(f, out);
          else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    // Must run after every strip call, because whether an included layout is a binding layout is
    // known only once all of them are collected.
    db.resolveIncludes();
    db.writeAll();

    // aapt 1 wants every @id/x used before its @+id/x declared: declare all ids once.
    Path ids = work.resolve("ids/values/ids.xml");
    // The ids file sits in its own res folder, which is passed to aapt as a separate -S.
    Files.createDirectories(ids.getParent());
    TreeSet<String> idNames = new TreeSet<>();
    // "@+id/title" and "@id/title" both yield title. "@android:id/list" does not match, because
    // "id/" must follow "@" directly, so framework ids are not redeclared.
    Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    List<Path> allRes = new ArrayList<>();
    allRes.add(res);
    allRes.addAll(libRes);
    // Scans the stripped app copy and each main AAR's res, so ids in removed binding attributes
    // are not counted.
    for (Path r : allRes) {
      try (Stream<Path> s = Files.walk(r)) {
        // Every XML file is scanned, values included. The TreeSet keeps each name once, in sorted
        // order.
        for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
          Matcher m = idRef.matcher(Files.readString(f));
          while (m.find()) idNames.add(m.group(1));
        }
      }
    }
    StringBuilder sb = new StringBuilder("<resources>\n");
    // Each name is declared once as a plain id item. Repeating an id already declared elsewhere is
    // what --auto-add-overlay and aapt's id merging absorb.
    for (String n : idNames) sb.append("  <item type=\"id\" name=\"").append(n).append("\"/>\n");
    Files.writeString(ids, sb.append("</resources>\n").toString());

    // 3. aapt
    Set<String> rPkgs = new LinkedHashSet<>(libPkgs);
    // AAR packages first, then the extra ones. The app package is removed because --custom-package
    // already writes its R.
    rPkgs.addAll(extra);
    rPkgs.remove(appPkg);
    // -m creates package folders under -J for each R.java. With several -S folders, aapt gives the
    // leftmost precedence, so app res wins over ids and AAR res with the same name.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework, "-J", gen.toString(),
        "-F", work.resolve("resources.ap_").toString(), "--custom-package", appPkg,
        "--extra-packages", String.join(":", rPkgs), "-S", res.toString(), "-S", work.resolve("ids").toString()));
    // AAR res folders follow in mainAars order, so an earlier AAR wins over a later one.
    for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
    // The assets folder is a fixed path, not a property, and is only passed when it exists.
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    Process p;
    try {
      // inheritIO sends aapt's output and errors straight to the Maven console.
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      // start fails with IOException when the executable cannot be found or run, before aapt has
      // done anything.
      throw new IllegalStateException("cannot run " + aapt + ": apt-get install aapt android-framework-res", e);
    }
    // waitFor blocks until aapt exits. A nonzero exit stops the build and reports the full command
    // line.
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // 4. Robolectric's build-system API file
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    // Placed under test-classes, so it is on the test classpath as
    // com/android/tools/test_config.properties. The paths in it are absolute.
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + work.resolve("resources.ap_") + "\n"
        + "android_custom_package=" + appPkg + "\n");
    // The +1 counts the app package's own R, which rPkgs leaves out.
    System.out.println("AndroidBuild: " + mainAars.size() + " AARs, " + testAars.size() + " test AARs, "
        + db.layouts.size() + " binding layouts, R for " + (rPkgs.size() + 1) + " packages");
  }

  // ---------------------------------------------------------------- AARs
  static Path unpackAar(Path aar, Path into, Path classesDir) throws IOException {
    // Only a trailing .aar is removed, e.g. core-1.2.aar becomes the folder core-1.2.
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = into.resolve(name);
    Files.createDirectories(classesDir);
    // One pass over the AAR: jar entries go to classesDir, and res, manifest and R.txt go to dir.
    // Other entries are ignored.
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        if (e.isDirectory()) continue;
        String n = e.getName();
        // Matches classes.jar and any .jar under libs/, nested folders included. Each one is read
        // as a zip inside the zip.
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (ZipInputStream jar = new ZipInputStream(z.getInputStream(e))) {
            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
              String cn = c.getName();
              // Jar manifests and module descriptors are skipped, since every jar would overwrite
              // the same file in the single classes folder. Multi-release variants are dropped,
              // and the base classes are kept.
              if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")
                  || cn.startsWith("META-INF/versions/")) continue;
              // The entry name is resolved under classesDir as it stands, so the package layout of
              // the jar is kept.
              Path out = classesDir.resolve(cn);
              Files.createDirectories(out.getParent());
              // Copies only the current entry from the jar stream. A class present in several jars
              // ends up as the last one read.
              Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
          // res/, AndroidManifest.xml and R.txt keep their AAR-relative paths under dir.
          Path out = dir.resolve(n);
          Files.createDirectories(out.getParent());
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
          // Only XML files directly in a values folder with any qualifier are rewritten, e.g.
          // res/values-v21/styles.xml.
          if (n.matches("res/values[^/]*/.*\\.xml")) {
            String s = Files.readString(out);
            // aapt 2 shorthand <id name="x"/>, unknown to aapt 1
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // a format on an android: attr inside declare-styleable: aapt 1 calls it a redefinition
            s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            // The two patterns cover format before name and name before format, only when the two
            // are adjacent with one space. This applies anywhere in the file, not only inside
            // declare-styleable. Example: <attr name="android:textColor" format="color"/> becomes
            // <attr name="android:textColor"/>.
            s = s.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
            // Written back even when no pattern matched.
            Files.writeString(out, s);
          }
        }
      }
    }
    return dir;
  }

  /**
   * Returns the first package="..." in the raw text, without parsing the XML, or null when the
   * file or attribute is missing.
   */
  static String manifestPackage(Path m) throws IOException {
    if (!Files.exists(m)) return null;
    Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
    return x.find() ? x.group(1) : null;
  }

  static List<Path> readList(Path f) throws IOException {
    // The returned list must be mutable, since main calls removeAll on one of these lists.
    if (!Files.exists(f)) return new ArrayList<>();
    // The list file is one line of paths joined by the platform path separator. trim drops the
    // trailing newline.
    return split(Files.readString(f).trim(), File.pathSeparator).stream().map(Paths::get).collect(Collectors.toList());
  }

  /**
   * Always splits on a colon, whatever the platform's path separator is.
   */
  static List<String> split(String s) { return split(s, ":"); }

  static List<String> split(String s, String sep) {
    List<String> r = new ArrayList<>();
    // split takes a regex, so the separator is quoted. Each piece is trimmed and blank pieces are
    // dropped, e.g. " a: :b" gives [a, b].
    for (String x : s.split(Pattern.quote(sep))) if (!x.isBlank()) r.add(x.trim());
    return r;
  }

  /**
   * Does nothing for a missing path.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts every child path before its parent, so each directory is empty by the
      // time it is deleted.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  // ---------------------------------------------------------------- data binding
  static class Var { String name, type; }
  /**
   * attr is the qualified name as written, e.g. android:text. expr is the text inside @{...}.
   */
  static class Bind { String attr, expr; }
  /**
   * An element that the binding must reach: it has an id, which gives a field, or a generated tag
   * used in executeBindings. includeLayout is set for <include>; viewType is set for other
   * elements.
   */
  static class Target {
    String id, tag, viewType, field, includeLayout;
    boolean isRoot;
    List<Bind> binds = new ArrayList<>();
  }
  /**
   * One per layout file name. vars keep declaration order, and that order gives each variable its
   * dirty bit.
   */
  static class Layout {
    String name, pkg, cls;
    /**
     * The key is the variable name; the first declaration wins (see strip).
     */
    Map<String, Var> vars = new LinkedHashMap<>();
    Map<String, String> imports = new HashMap<>();
    List<Target> targets = new ArrayList<>();
  }

  /**
   * layouts is a TreeMap, so BR, the mapper and the binding classes come out sorted by layout
   * name.
   */
  static class DataBinding {
    final String appPkg;
    final Path gen;
    /**
     * Also read by main for the count of binding layouts.
     */
    final Map<String, Layout> layouts = new TreeMap<>();

    DataBinding(String appPkg, Path gen) { this.appPkg = appPkg; this.gen = gen; }

    /**
     * A layout counts as a binding layout only when its document element is <layout>. The file is
     * parsed again in strip.
     */
    boolean isBindingLayout(Path f) throws Exception {
      return "layout".equals(parse(f).getDocumentElement().getTagName());
    }

    static Document parse(Path f) throws Exception {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed for the getAttributeNS lookups against ANDROID_NS.
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().parse(f.toFile());
    }

    /**
     * Records the layout's class, imports, variables and targets, then writes the view root alone
     * to out as a plain layout.
     */
    void strip(Path in, Path out) throws Exception {
      Document doc = parse(in);
      Element layoutEl = doc.getDocumentElement();
      String name = in.getFileName().toString().replaceAll("\\.xml$", "");
      // A name seen in a second layout folder reuses its Layout. Its targets are appended again
      // and pkg and cls are overwritten.
      Layout l = layouts.computeIfAbsent(name, k -> new Layout());
      l.name = name;
      Element data = null, root = null;
      for (Node n = layoutEl.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          // The root is the first child element that is not <data>; if there are several <data>
          // children, the last one is used.
          if ("data".equals(((Element) n).getTagName())) data = (Element) n; else if (root == null) root = (Element) n;
        }
      }
      if (root == null) throw new IllegalStateException(in + ": <layout> has no view");
      // An absent attribute reads as "", so the default applies. With app package com.app: no
      // class gives com.app.databinding.MainBinding, ".Foo" gives com.app.Foo, "x.y.Foo" gives
      // x.y.Foo, and "Foo" gives com.app.databinding.Foo.
      String clsAttr = data == null ? "" : data.getAttribute("class");
      // camel turns activity_main into ActivityMain, so the class is ActivityMainBinding.
      String simple = camel(name, true) + "Binding";
      if (clsAttr.isEmpty()) { l.pkg = appPkg + ".databinding"; l.cls = simple; }
      else if (clsAttr.startsWith(".")) { l.pkg = appPkg; l.cls = clsAttr.substring(1); }
      else if (clsAttr.contains(".")) { l.pkg = clsAttr.substring(0, clsAttr.lastIndexOf('.')); l.cls = clsAttr.substring(clsAttr.lastIndexOf('.') + 1); }
      else { l.pkg = appPkg + ".databinding"; l.cls = clsAttr; }
      if (data != null) {
        for (Element e : children(data, "import")) {
          String t = e.getAttribute("type");
          String alias = e.getAttribute("alias");
          // Without an alias, the key is the simple name, e.g. android.view.View is stored as
          // View. typeOf looks types up by this key.
          l.imports.put(alias.isEmpty() ? t.substring(t.lastIndexOf('.') + 1) : alias, t);
        }
        for (Element e : children(data, "variable")) {
          Var v = new Var();
          v.name = e.getAttribute("name");
          v.type = e.getAttribute("type");
          // putIfAbsent keeps the first declaration of a name, also across files merged under the
          // same layout name.
          l.vars.putIfAbsent(v.name, v);
        }
      }
      // One counter, shared through the recursion, numbers the generated tags binding_1,
      // binding_2, ... in document order within this file.
      int[] counter = {1};
      visit(l, root, true, counter);
      // The mapper's getLayoutId matches this exact string, layout/<name>_0, to find the layout
      // id.
      if (!root.hasAttributeNS(ANDROID_NS, "tag")) root.setAttributeNS(ANDROID_NS, "android:tag", "layout/" + name + "_0");
      // the new document: the view root, with the namespaces declared on <layout>
      Document outDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      // visit has already removed the @{} attributes from root, so the deep copy holds only plain
      // attributes.
      Element newRoot = (Element) outDoc.importNode(root, true);
      NamedNodeMap attrs = layoutEl.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr a = (Attr) attrs.item(i);
        // The namespace declarations lived on <layout>, which is not copied. Without them the
        // android: and other prefixes in the output would be unbound.
        if (a.getName().startsWith("xmlns")) newRoot.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
      }
      outDoc.appendChild(newRoot);
      // The identity transform serialises outDoc to the output file.
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
      t.transform(new DOMSource(outDoc), new StreamResult(out.toFile()));
    }

    /**
     * Adds targets in document order, parent before children, and strips bound attributes from the
     * element in place.
     */
    void visit(Layout l, Element e, boolean isRoot, int[] counter) {
      String tagName = e.getTagName();
      Target t = new Target();
      t.isRoot = isRoot;
      String id = e.getAttributeNS(ANDROID_NS, "id");
      // "@+id/title" gives title. Other forms, such as "@android:id/list", leave id null.
      if (id.startsWith("@+id/") || id.startsWith("@id/")) t.id = id.substring(id.indexOf('/') + 1);
      NamedNodeMap attrs = e.getAttributes();
      // Bound attributes are collected first and removed afterwards, because removing while
      // indexing the NamedNodeMap would shift later indices.
      List<Attr> bound = new ArrayList<>();
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr a = (Attr) attrs.item(i);
        String v = a.getValue().trim();
        if (v.startsWith("@{") && v.endsWith("}")) bound.add(a);
      }
      for (Attr a : bound) {
        Bind b = new Bind();
        b.attr = a.getName();
        b.expr = a.getValue().trim();
        // "@{ user.name }" becomes user.name.
        b.expr = b.expr.substring(2, b.expr.length() - 1).trim();
        t.binds.add(b);
        e.removeAttributeNode(a);
      }
      if ("include".equals(tagName)) {
        // "@layout/header" becomes header. An <include> without an id has no tag and so does not
        // become a target.
        t.includeLayout = e.getAttribute("layout").replaceFirst("^@layout/", "");
        if (!t.binds.isEmpty()) throw new IllegalStateException(l.name + ": bindings on <include> are not supported");
      } else {
        t.viewType = viewClass(e);
      }
      // An element with bindings but no id gets a generated android:tag, which executeBindings
      // finds with findViewWithTag. An existing tag is replaced.
      if (!t.binds.isEmpty() && t.id == null) {
        t.tag = "binding_" + counter[0]++;
        e.setAttributeNS(ANDROID_NS, "android:tag", t.tag);
      }
      if (t.id != null) t.field = camel(t.id, false);
      // Elements with neither an id nor bindings are visited for their children only.
      if (t.id != null || t.tag != null) l.targets.add(t);
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) visit(l, (Element) n, false, counter);
      }
    }

    /**
     * "TextView" gives android.widget.TextView. A name containing a dot is kept as is. <view
     * class="..."> uses its class attribute.
     */
    static String viewClass(Element e) {
      String n = e.getTagName();
      if (n.equals("view")) n = e.getAttribute("class");
      if (n.contains(".")) return n;
      switch (n) {
        case "View": case "ViewGroup": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + n;
        case "WebView": return "android.webkit.WebView";
        default: return "android.widget." + n;
      }
    }

    // Like the data binding compiler: an <include> of a binding layout is typed with that layout's
    // binding class, an <include> of a plain layout is typed View.
    void resolveIncludes() {
      // An include of a binding layout keeps viewType null; its type comes from fieldType instead.
      for (Layout l : layouts.values()) {
        for (Target t : l.targets) {
          if (t.includeLayout != null && !layouts.containsKey(t.includeLayout)) t.viewType = "android.view.View";
        }
      }
    }

    String typeOf(Layout l, String t) {
      // Type arguments are dropped for the lookup, e.g. List<User> is looked up as List.
      String base = t.replaceAll("<.*>", "");
      // Only the first occurrence of the base name is replaced, so type arguments are not resolved
      // through imports.
      if (l.imports.containsKey(base)) return t.replaceFirst(Pattern.quote(base), l.imports.get(base));
      // These five names get a java.lang. prefix, e.g. String becomes java.lang.String. Primitives
      // such as int fall through unchanged.
      if (base.equals("String") || base.equals("Integer") || base.equals("Boolean") || base.equals("Long") || base.equals("Object")) return "java.lang." + t;
      // Nested-class notation a.B$C is written as a.B.C for Java source.
      return t.replace('$', '.');
    }

    void writeAll() throws IOException {
      String r = appPkg + ".R";
      // Variables from all layouts, each name once and sorted. With vars user and handler, handler
      // is 1 and user is 2; _all stays 0.
      List<String> varNames = layouts.values().stream().flatMap(l -> l.vars.keySet().stream()).distinct().sorted().collect(Collectors.toList());
      StringBuilder br = new StringBuilder("package " + appPkg + ";\n\npublic class BR {\n  public static final int _all = 0;\n");
      for (int i = 0; i < varNames.size(); i++) br.append("  public static final int ").append(varNames.get(i)).append(" = ").append(i + 1).append(";\n");
      write(appPkg, "BR", br.append("}\n").toString());
      // DataBindingComponent is generated as an empty interface.
      write("androidx.databinding", "DataBindingComponent", "package androidx.databinding;\n\npublic interface DataBindingComponent {\n}\n");

      StringBuilder m = new StringBuilder("package androidx.databinding;\n\nimport android.view.View;\n\n"
          + "public class DataBinderMapperImpl extends DataBinderMapper {\n"
          + "  @Override\n  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {\n");
      // Each layout gets one check of its R.layout id that constructs its binding class. Unknown
      // ids give null.
      for (Layout l : layouts.values()) m.append("    if (layoutId == ").append(r).append(".layout.").append(l.name).append(") return new ").append(l.pkg).append('.').append(l.cls).append("(component, view);\n");
      // Only single-view arrays are handled, by passing the view on; other arrays give null.
      m.append("    return null;\n  }\n\n  @Override\n  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {\n"
          + "    return views == null || views.length != 1 ? null : getDataBinder(component, views[0], layoutId);\n  }\n\n"
          + "  @Override\n  public int getLayoutId(String tag) {\n    if (tag == null) return 0;\n");
      // Matches the root tag that strip writes. Null or unknown tags give 0.
      for (Layout l : layouts.values()) m.append("    if (tag.equals(\"layout/").append(l.name).append("_0\")) return ").append(r).append(".layout.").append(l.name).append(";\n");
      m.append("    return 0;\n  }\n\n  @Override\n  public String convertBrIdToString(int id) {\n");
      for (int i = 0; i < varNames.size(); i++) m.append("    if (id == ").append(i + 1).append(") return \"").append(varNames.get(i)).append("\";\n");
      m.append("    return id == 0 ? \"_all\" : null;\n  }\n}\n");
      write("androidx.databinding", "DataBinderMapperImpl", m.toString());
      // Binding classes are written last, one file per layout.
      for (Layout l : layouts.values()) write(l.pkg, l.cls, binding(l, r));
    }

    String binding(Layout l, String r) {
      StringBuilder s = new StringBuilder();
      s.append("package ").append(l.pkg).append(";\n\n")
          .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
          .append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n")
          .append("import androidx.databinding.DataBindingComponent;\nimport androidx.databinding.DataBindingUtil;\nimport androidx.databinding.ViewDataBinding;\n\n")
          .append("/** Generated by src/build/AndroidBuild.java from res/layout/").append(l.name).append(".xml. */\n")
          .append("public class ").append(l.cls).append(" extends ViewDataBinding {\n");
      // Only targets with an id become fields. Tag-only targets are looked up when bindings run.
      for (Target t : l.targets) {
        if (t.field == null) continue;
        s.append("  @NonNull\n  public final ").append(fieldType(t)).append(' ').append(t.field).append(";\n");
      }
      List<Var> vars = new ArrayList<>(l.vars.values());
      // Backing field name is m plus cap(name), e.g. user becomes mUser.
      for (Var v : vars) s.append("  @Nullable\n  protected ").append(typeOf(l, v.type)).append(" m").append(cap(v.name)).append(";\n");
      // All bits start set, so the first executeBindings applies every binding. Bit i belongs to
      // the i-th variable in declaration order.
      s.append("  private long mDirtyFlags = -1L;\n\n");
      s.append("  public ").append(l.cls).append("(@Nullable DataBindingComponent component, @NonNull View root) {\n    super(component, root, 0);\n");
      for (Target t : l.targets) {
        if (t.field == null) continue;
        // The root target is the root view itself; other targets are found by R.id.
        String find = t.isRoot ? "root" : "root.findViewById(" + r + ".id." + t.id + ")";
        // An include of a binding layout becomes that layout's binding via bind(), registered with
        // setContainedBinding.
        if (t.includeLayout != null && layouts.containsKey(t.includeLayout)) {
          Layout inc = layouts.get(t.includeLayout);
          s.append("    this.").append(t.field).append(" = ").append(inc.pkg).append('.').append(inc.cls).append(".bind(").append(find).append(", component);\n");
          s.append("    setContainedBinding(this.").append(t.field).append(");\n");
        } else {
          s.append("    this.").append(t.field).append(" = (").append(t.viewType).append(") ").append(find).append(";\n");
        }
      }
      // The generated constructor calls invalidateAll to mark every variable dirty and request a
      // rebind.
      s.append("    setRootTag(root);\n    invalidateAll();\n  }\n\n");
      for (int i = 0; i < vars.size(); i++) {
        Var v = vars.get(i);
        String type = typeOf(l, v.type), cap = cap(v.name);
        // For a variable at index 1, the setter sets bit 2L, notifies BR.<name> and requests a
        // rebind.
        s.append("  public void set").append(cap).append("(@Nullable ").append(type).append(" value) {\n")
            .append("    this.m").append(cap).append(" = value;\n    synchronized (this) { mDirtyFlags |= ").append(1L << i).append("L; }\n")
            .append("    notifyPropertyChanged(").append(appPkg).append(".BR.").append(v.name).append(");\n    super.requestRebind();\n  }\n\n")
            .append("  @Nullable\n  public ").append(type).append(" get").append(cap).append("() {\n    return m").append(cap).append(";\n  }\n\n");
      }
      s.append("  @Override\n  public boolean setVariable(int variableId, @Nullable Object variable) {\n");
      // The cast drops type arguments, e.g. (java.util.List) variable, since Java cannot cast to a
      // parameterized type without an unchecked warning.
      for (Var v : vars) s.append("    if (variableId == ").append(appPkg).append(".BR.").append(v.name).append(") { set").append(cap(v.name)).append("((").append(typeOf(l, v.type).replaceAll("<.*>", "")).append(") variable); return true; }\n");
      s.append("    return false;\n  }\n\n");
      s.append("  @Override\n  public void invalidateAll() {\n    synchronized (this) { mDirtyFlags = -1L; }\n    requestRebind();\n  }\n\n");
      s.append("  @Override\n  public boolean hasPendingBindings() {\n    synchronized (this) { return mDirtyFlags != 0; }\n  }\n\n");
      s.append("  @Override\n  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {\n    return false;\n  }\n\n");
      // The flags are read and cleared under the lock. Locals named after the variables let
      // statement() use the bare names.
      s.append("  @Override\n  protected void executeBindings() {\n    long dirty;\n    synchronized (this) { dirty = mDirtyFlags; mDirtyFlags = 0; }\n");
      for (int i = 0; i < vars.size(); i++) {
        Var v = vars.get(i);
        s.append("    final ").append(typeOf(l, v.type)).append(' ').append(v.name).append(" = m").append(cap(v.name)).append(";\n");
      }
      // v0, v1, ... are numbered only over targets that have bindings.
      int ti = 0;
      for (Target t : l.targets) {
        if (t.binds.isEmpty()) continue;
        String view = "v" + ti++;
        // An id target reads its field. A tag target is searched from the root by its generated
        // tag.
        String lookup = t.field != null ? "this." + t.field : "getRoot().findViewWithTag(\"" + t.tag + "\")";
        s.append("    final ").append(t.viewType).append(' ').append(view).append(" = (").append(t.viewType).append(") ").append(lookup).append(";\n");
        for (Bind b : t.binds) s.append(statement(l, vars, view, b));
      }
      s.append("  }\n\n");
      // The static inflate and bind methods go through DataBindingUtil and ViewDataBinding with
      // this layout's R.layout id.
      s.append("  @NonNull\n  public static ").append(l.cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {\n")
          .append("    return DataBindingUtil.inflate(inflater, ").append(r).append(".layout.").append(l.name).append(", root, attachToRoot);\n  }\n\n")
          .append("  @NonNull\n  public static ").append(l.cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
          .append("    return DataBindingUtil.inflate(inflater, ").append(r).append(".layout.").append(l.name).append(", null, false);\n  }\n\n")
          .append("  public static ").append(l.cls).append(" bind(@NonNull View view) {\n    return bind(view, DataBindingUtil.getDefaultComponent());\n  }\n\n")
          .append("  public static ").append(l.cls).append(" bind(@NonNull View view, @Nullable Object component) {\n")
          .append("    return (").append(l.cls).append(") ViewDataBinding.bind(component, view, ").append(r).append(".layout.").append(l.name).append(");\n  }\n}\n");
      return s.toString();
    }

    String fieldType(Target t) {
      // An include of a binding layout is typed with that layout's binding class; every other
      // target uses viewType.
      if (t.includeLayout != null && layouts.containsKey(t.includeLayout)) {
        Layout inc = layouts.get(t.includeLayout);
        return inc.pkg + "." + inc.cls;
      }
      return t.viewType;
    }

    // Supported expressions: a variable (onClick, text, visibility, ...), var::method and
    // (v) -> var.method(v) / () -> var.method() on android:onClick. Anything else stops the build.
    String statement(Layout l, List<Var> vars, String view, Bind b) {
      // Examples: onClick="@{h::save}" gives h == null ? null : __v -> h.save(__v); "(v) ->
      // h.save(v)" gives a listener that calls h.save(__v) when h is not null; text="@{title}"
      // gives setText(title).
      String e = b.expr;
      int bit = -1;
      Matcher m;
      // The namespace prefix is dropped, so android:onClick and app:onClick are both onClick.
      String attr = b.attr.replaceFirst("^[a-z]+:", "");
      String call;
      if (attr.equals("onClick") && (m = Pattern.compile("(\\w+)::(\\w+)").matcher(e)).matches()) {
        // A method reference on an undeclared name gives -1, which is rejected below.
        bit = indexOf(vars, m.group(1));
        call = view + ".setOnClickListener(" + m.group(1) + " == null ? null : __v -> " + m.group(1) + "." + m.group(2) + "(__v));";
      } else if (attr.equals("onClick") && (m = Pattern.compile("\\(\\s*(\\w*)\\s*\\)\\s*->\\s*(\\w+)\\.(\\w+)\\(\\s*(\\w*)\\s*\\)").matcher(e)).matches()) {
        // The receiver of the lambda body decides the dirty bit.
        bit = indexOf(vars, m.group(2));
        // The lambda's parameter name is ignored: any non-empty argument becomes the clicked view
        // __v.
        String arg = m.group(4).isEmpty() ? "" : "__v";
        call = view + ".setOnClickListener(__v -> { if (" + m.group(2) + " != null) " + m.group(2) + "." + m.group(3) + "(" + arg + "); });";
      } else if (e.matches("\\w+") && indexOf(vars, e) >= 0) {
        // Reached only for a bare word that is a declared variable. Any other bare word is
        // reported as unsupported.
        bit = indexOf(vars, e);
        switch (attr) {
          case "onClick": call = view + ".setOnClickListener(" + e + ");"; break;
          case "onLongClick": call = view + ".setOnLongClickListener(" + e + ");"; break;
          case "text": call = view + ".setText(" + e + ");"; break;
          // A null visibility is passed as 0, which is View.VISIBLE.
          case "visibility": call = view + ".setVisibility(" + e + " == null ? 0 : " + e + ");"; break;
          case "src": call = view + ".setImageDrawable(" + e + ");"; break;
          default: throw new IllegalStateException(l.name + ": no setter known for " + b.attr + "=\"@{" + e + "}\"");
        }
      } else {
        throw new IllegalStateException(l.name + ": unsupported binding expression " + b.attr + "=\"@{" + e + "}\"");
      }
      // Only the method-reference and lambda forms can reach this with an unknown variable.
      if (bit < 0) throw new IllegalStateException(l.name + ": unknown variable in @{" + e + "}");
      // Each statement runs only when its variable's bit is dirty, e.g. bit 2 gives (dirty & 4L).
      return "    if ((dirty & " + (1L << bit) + "L) != 0) {\n      " + call + "\n    }\n";
    }

    /**
     * Linear search that returns the first match, or -1.
     */
    static int indexOf(List<Var> vars, String name) {
      for (int i = 0; i < vars.size(); i++) if (vars.get(i).name.equals(name)) return i;
      return -1;
    }

    void write(String pkg, String cls, String src) throws IOException {
      // com.app.databinding and FooBinding give gen/com/app/databinding/FooBinding.java. An
      // existing file is overwritten.
      Path f = gen.resolve(pkg.replace('.', '/')).resolve(cls + ".java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, src, StandardCharsets.UTF_8);
    }
  }

  /**
   * Direct children only, matched by tag name without namespace.
   */
  static List<Element> children(Element e, String tag) {
    List<Element> r = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && tag.equals(((Element) n).getTagName())) r.add((Element) n);
    }
    return r;
  }

  // activity_main -> ActivityMain / activityMain (the data binding naming rule)
  static String camel(String s, boolean upperFirst) {
    // "activity_main" with upperFirst gives ActivityMain. The id "btn_ok" without it gives btnOk.
    StringBuilder b = new StringBuilder();
    boolean up = upperFirst;
    for (char c : s.toCharArray()) {
      // A separator is dropped and upper-cases the next character, except at the start of a
      // lower-first name, e.g. "_id" gives id. Repeated separators act as one: "a__b" gives aB.
      if (c == '_' || c == '.' || c == '-') { up = b.length() > 0 || upperFirst; continue; }
      b.append(up ? Character.toUpperCase(c) : c);
      up = false;
    }
    return b.toString();
  }

  /**
   * Upper-cases only the first character, e.g. user becomes User. An empty string throws.
   */
  static String cap(String s) { return Character.toUpperCase(s.charAt(0)) + s.substring(1); }
}
