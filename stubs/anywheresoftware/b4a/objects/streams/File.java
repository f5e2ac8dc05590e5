// Stand-in for the B4J runtime library: files in the program's folder and its assets.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.objects.collections.Map;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class File {
    /** The assets are the Files/ folder of the program's resources. */
    private static final String ASSETS = "AssetsDir";

    public static String getDirApp() {
        // This stub gives the user.dir property, unlike B4J, whose DirApp is the program's own
        // folder.
        return System.getProperty("user.dir");
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    public static boolean Exists(String dir, String name) {
        return dir.equals(ASSETS) ? File.class.getResource("/Files/" + name) != null : Files.exists(Paths.get(dir, name));
    }

    public static void Copy(String dirSource, String nameSource, String dirTarget, String nameTarget) throws IOException {
        try (InputStream in = dirSource.equals(ASSETS) ? File.class.getResourceAsStream("/Files/" + nameSource)
                : Files.newInputStream(Paths.get(dirSource, nameSource))) {
            if (in == null) throw new IOException("File not found: " + nameSource);
            Files.copy(in, Paths.get(dirTarget, nameTarget), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Writes the map as a properties file. */
    public static void WriteMap(String dir, String name, Map map) throws IOException {
        Properties properties = new Properties();
        map.getObject().forEach((key, value) -> properties.setProperty(String.valueOf(key), String.valueOf(value)));
        try (Writer out = Files.newBufferedWriter(Paths.get(dir, name))) {
            properties.store(out, null);
        }
    }

    public static Map ReadMap(String dir, String name) throws IOException {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(dir, name))) {
            properties.load(in);
        }
        Map map = new Map();
        map.Initialize();
        properties.forEach(map::Put);
        return map;
    }
}
