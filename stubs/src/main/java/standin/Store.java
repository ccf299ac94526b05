// Part of Jira's stand-in: the host's own data (plugin settings, custom fields, the default screen),
// kept in a properties file in the home folder so that it survives a restart.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class Store {
    private final Path file;
    private final Properties values = new Properties();

    public Store(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                values.load(in);
            }
        }
    }

    public synchronized String get(String key) {
        return values.getProperty(key);
    }

    // A null value removes the key; answers the value it replaces.
    public synchronized String set(String key, String value) {
        Object old = value == null ? values.remove(key) : values.setProperty(key, value);
        try (Writer out = Files.newBufferedWriter(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return (String) old;
    }

    public synchronized List<String> keys(String prefix) {
        return values.stringPropertyNames().stream().filter(k -> k.startsWith(prefix)).sorted().collect(Collectors.toList());
    }
}
