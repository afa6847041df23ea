// Part of the stand-in for the airline's back end: reads the seed files stubs/server/data/<name>
// (from the working directory, else from the class path root).
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Data {
    private Data() {
    }

    public static String text(String name) {
        try {
            File f = new File("stubs/server/data", name);
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            try (InputStream in = Data.class.getResourceAsStream("/" + name)) {
                if (in == null) throw new FileNotFoundException(name);
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    public static JSONObject json(String name) {
        try {
            return new JSONObject(text(name));
        } catch (Exception e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    public static JSONArray array(String name) {
        try {
            return new JSONArray(text(name));
        } catch (Exception e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }
}
