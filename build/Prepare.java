/*
 * Generates the build inputs before compilation from the project directory passed as the first
 * argument. main goes through the AAR files in sorted order and unpacks each one only once. It
 * adds each library's res directory to a single aapt command line and collects library R.txt lines
 * keyed by manifest package. After aapt has compiled everything, it rebuilds each library's R
 * class from the merged symbol file, so library code sees the same ids as the app. Every external
 * tool runs through run, which stops the build on a non-zero exit.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: unpacks the AARs that copy-dependencies left in
 * target/aars (classes into target/classes, res/ into target/aar), runs Debian's aapt on the app's
 * and the libraries' resources, writes each library's R from the final ids, writes Robolectric's
 * test_config.properties, and makes the replacement server's key store, trust store and hosts file.
 */
public class Prepare {
    /**
     * Libraries whose manifest declares this package get no separate R, because aapt already
     * writes the app's R for it.
     */
    static final String APP_PACKAGE = "com.brirenia.christianmusic";
    /**
     * Passed to aapt with -I so that android: resources and attributes resolve against the
     * platform's framework resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Space-separated names that makeStubCertificates maps to the loopback address. The
     * certificate's SAN list names the same hosts.
     */
    static final String HOSTS = "apps.example radio.example www.appserver.example media.example";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory, and every other path is resolved from it.
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path android = Files.createDirectories(target.resolve("android"));
        Path gen = target.resolve("generated-sources/r");
        // -f overwrites earlier outputs and -m puts R.java under package directories inside -J.
        // --auto-add-overlay lets later -S directories add resources that earlier ones lack. When
        // several -S directories define the same resource, aapt takes the leftmost, so the app's
        // own res, listed first, wins over any library.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // A TreeMap keyed by library package. AARs that share a package have their R.txt lines
        // merged into one list, and packages are written in sorted order.
        Map<String, List<String>> libSymbols = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting fixes the order of the -S arguments, so which library wins a resource clash
            // is the same on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = target.resolve("aar").resolve(name);
            // The done marker is created only after unpack returns, so an unpack that threw is
            // repeated on the next run. A finished one is skipped, along with its class copying.
            if (!Files.exists(dir.resolve("done"))) {
                unpack(aar, dir, classes);
                Files.createFile(dir.resolve("done"));
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.addAll(List.of("-S", dir.resolve("res").toString()));
            }
            Path rtxt = dir.resolve("R.txt");
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(rtxt) && Files.exists(manifest)) {
                // Takes the first package="..." attribute found in the manifest text. If there is
                // none, the library's symbols are not collected.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && !m.group(1).equals(APP_PACKAGE)) {
                    libSymbols.computeIfAbsent(m.group(1), k -> new ArrayList<>()).addAll(Files.readAllLines(rtxt));
                }
            }
        }
        Files.createDirectories(gen);
        // -J receives the app's R.java, --output-text-symbols writes the merged R.txt into
        // target/android, and -F writes the compiled resource package.
        aapt.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "--output-text-symbols", android.toString(),
                "-F", android.resolve("resources.ap_").toString()));
        run(aapt);
        // The merged R.txt holds the final ids, and library R classes must take those rather than
        // the ids in their own R.txt.
        writeLibraryR(gen, android.resolve("R.txt"), libSymbols);

        // Placed under test-classes so the properties file is on the test classpath at
        // com/android/tools/test_config.properties.
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
        makeStubCertificates(Files.createDirectories(target.resolve("stub")));
    }

    /** Classes and bundled jars go into target/classes; res, R.txt and the manifest into dir. */
    static void unpack(Path aar, Path dir, Path classes) throws IOException {
        // Only three kinds of entries are handled. Jars have their .class entries copied into the
        // shared classes directory. res files, R.txt and the manifest go into the per-library
        // directory. Every other entry is ignored.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            // Files.copy reads the ZipInputStream only up to the end of the
                            // current entry. REPLACE_EXISTING lets a later jar overwrite a class
                            // with the same path.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML under res/ is rewritten. Other resources such as images are copied
                    // byte for byte.
                    if (n.startsWith("res/") && n.endsWith(".xml")) {
                        data = fixForAapt1(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, data);
                }
            }
        }
    }

    /** Rewrites the aapt2-era forms that Debian's aapt 1 rejects. */
    static String fixForAapt1(String name, String xml) {
        if (name.startsWith("res/values")) {
            // Example: <id name="foo"/> becomes <item type="id" name="foo"/>.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Drops format from a redeclared framework attribute. For example, <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            // Handles the same case when format comes before name, and keeps the name attribute.
            xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        } else if (name.startsWith("res/layout")) {
            // References written as "@id/x" become "@+id/x", so aapt creates the id when no values
            // file declares it.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /**
     * Builds a lookup from "type name" to the app's full R.txt line. Each line is "javaType
     * resType name value", split into at most four parts so that an int[] value such as "{ 0x1,
     * 0x2 }" stays whole.
     */
    static void writeLibraryR(Path gen, Path appRTxt, Map<String, List<String>> libSymbols) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appRTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], line);
        }
        for (Map.Entry<String, List<String>> lib : libSymbols.entrySet()) {
            Map<String, Set<String>> byType = new TreeMap<>();
            for (String line : lib.getValue()) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                // Library symbols that the merged R.txt lacks are dropped, so a library R never
                // holds an id aapt did not assign.
                String app = values.get(p[1] + " " + p[2]);
                if (app == null) continue;
                String[] a = app.split(" ", 4);
                String javaType = a[0].equals("int[]") ? "int[]" : "int";
                // Example: the library line "int string lib_label 0x7f0e0001" and the app line
                // "int string lib_label 0x7f100012" give "public static int lib_label =
                // 0x7f100012;" inside class string. An int[] keeps its brace list as the array
                // initialiser.
                String value = a[0].equals("int[]") ? a[3] : a[3].trim();
                // The TreeSet removes identical lines that come from merged R.txt files and sorts
                // the fields. The TreeMap sorts the nested type classes.
                byType.computeIfAbsent(p[1], k -> new TreeSet<>())
                        .add("    public static " + javaType + " " + p[2] + " = " + value + ";");
            }
            StringBuilder sb = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String f : t.getValue()) sb.append("  ").append(f).append('\n');
                sb.append("  }\n");
            }
            // The file lands under the generated sources root at the path matching the library's
            // package.
            Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
    }

    /** A self-signed certificate for the replacement server's host names, trusted by the test JVM. */
    static void makeStubCertificates(Path dir) throws Exception {
        // The hosts file is rewritten on every run, even when the key stores already exist.
        Files.writeString(dir.resolve("hosts"), "127.0.0.1 " + HOSTS + "\n");
        // trust.p12 is written by the last keytool step, so its presence means all three steps
        // have run before.
        if (Files.exists(dir.resolve("trust.p12"))) return;
        String ks = dir.resolve("server.p12").toString();
        String pem = dir.resolve("stub.pem").toString();
        // A 2048-bit RSA key pair valid for 3650 days, whose SAN list covers every host in HOSTS
        // plus 127.0.0.1.
        run(List.of("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=apps.example", "-ext",
                "SAN=dns:apps.example,dns:radio.example,dns:www.appserver.example,dns:media.example,ip:127.0.0.1",
                "-keystore", ks, "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit"));
        // Exports only the certificate, in PEM form, so it can be imported without the private
        // key.
        run(List.of("keytool", "-exportcert", "-alias", "stub", "-keystore", ks, "-storetype", "PKCS12",
                "-storepass", "changeit", "-rfc", "-file", pem));
        // -noprompt imports the certificate without asking for confirmation.
        run(List.of("keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", pem, "-keystore",
                dir.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output and errors straight to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
