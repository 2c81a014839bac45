// Expands Android AARs for a plain Maven build. Run by exec-maven-plugin with the JDK's
// single-file source launcher (Java 11+), so nothing has to be compiled or installed first.
//
// usage: java AarUnpack.java <libsDir> <aarDir> <classesDir> [<aarDir> <classesDir> ...]
//   every <aarDir>/*.aar (copied there by maven-dependency-plugin:copy-dependencies) has
//   - classes.jar and libs/*.jar expanded into <classesDir> (META-INF left out), and
//   - res/, R.txt and AndroidManifest.xml copied to <libsDir>/<aar name>/ for aapt.
// Everything is extracted on every run (about 0.15 s for the support library set): simple, and
// nothing goes stale when only target/classes is removed. Run `mvn clean` after dropping an AAR.
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AarUnpack {
  public static void main(String[] args) throws IOException {
    Path libs = Paths.get(args[0]);
    for (int i = 1; i + 1 < args.length; i += 2) {
      Path aars = Paths.get(args[i]);
      Path classes = Paths.get(args[i + 1]);
      if (!Files.isDirectory(aars)) continue;
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
        for (Path aar : ds) {
          String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
          unpack(aar, libs.resolve(name), classes);
        }
      }
    }
  }

  static void unpack(Path aar, Path lib, Path classes) throws IOException {
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
              if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
              copy(jar, classes.resolve(c.getName()));
            }
          }
        } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
          try (InputStream in = zip.getInputStream(e)) {
            copy(in, lib.resolve(n));
          }
        }
      }
    }
  }

  static void copy(InputStream in, Path to) throws IOException {
    Files.createDirectories(to.getParent());
    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
