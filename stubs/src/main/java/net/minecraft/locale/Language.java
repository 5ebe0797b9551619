// Stand-in for the game's Language (not part of the mod): en_us strings of every namespace on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> strings = new HashMap<>();

    /** As the game does: assets/<namespace>/lang/en_us.json of each namespace, in each classpath root. */
    private Language() {
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                for (String namespace : namespaces(assets)) {
                    URL file = URI.create(assets + "/" + namespace + "/lang/en_us.json").toURL();
                    try (InputStream in = file.openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Values are stored as read; the game's loader also rewrites numeric codes
                        // such as %d and %.2f to %s.
                        o.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The namespaces with en_us strings under one classpath root's assets/ (a folder or a jar), sorted. */
    private static Set<String> namespaces(URL assets) throws IOException {
        Set<String> out = new TreeSet<>();
        if (assets.getProtocol().equals("jar")) {
            JarURLConnection c = (JarURLConnection) assets.openConnection();
            c.setUseCaches(false);
            try (JarFile jar = c.getJarFile()) {
                jar.stream().map(e -> LANG_FILE.matcher(e.getName())).filter(Matcher::matches).forEach(m -> out.add(m.group(1)));
            }
        } else {
            try (Stream<Path> dirs = Files.list(Path.of(URI.create(assets.toString())))) {
                dirs.filter(d -> Files.isRegularFile(d.resolve("lang").resolve("en_us.json")))
                        .forEach(d -> out.add(d.getFileName().toString()));
            }
        }
        return out;
    }

    public static Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The English text, or the key itself when missing. */
    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }
}
