/*
 * Copies every .class entry of each AAR's classes.jar in the directory args[0] to the same
 * relative path under args[1]. The inner jar is read fully into memory and walked as a zip stream.
 * AARs without classes.jar are skipped, and a missing or unlistable args[0] ends the run with
 * nothing written.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Expands the classes.jar of every AAR in args[0] into the class directory args[1]. */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[1]);
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar");
                if (jar == null) continue;
                byte[] bytes = zip.getInputStream(jar).readAllBytes();
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                        Path target = out.resolve(e.getName());
                        Files.createDirectories(target.getParent());
                        // Reads only up to the end of the current entry; a same-named class from a
                        // later AAR replaces the earlier copy.
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
