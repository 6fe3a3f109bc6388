/*
 * Builds a copy of the game in a temporary directory whose jar holds every entry but lump.bin, and
 * starts it. The test waits for the game thread to end, then checks that the game is no longer
 * running, is still in the loader's state 6 and never got past its first loading step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Without lump.bin the game stops at start.
 */
public class MissingResourceIT {
    @Test
    public void stopsAtStartWithoutLump() throws Exception {
        Path dir = Files.createTempDirectory("nolump");
        Files.copy(Paths.get("target/headgame.jad"), dir.resolve("headgame.jad"));
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get("target/headgame.jar")));
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(dir.resolve("headgame.jar")))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                if (!entry.getName().equals("lump.bin")) {
                    // A new entry with only the name is used, so the output stream works out the
                    // entry's size and compression by itself.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    copy(in, out);
                }
            }
        }
        // start is used here rather than startGame, because startGame would wait for an engine to
        // appear.
        Phone phone = Phone.start(dir.resolve("headgame.jad").toString());
        Thread thread = (Thread) Phone.get(phone.canvas, "thread");
        Phone.waitFor("the game thread to end", () -> !thread.isAlive(), 10000);
        assertFalse((Boolean) Phone.get(phone.canvas, "running"));
        // state and intField read through the engine field, so it has to be set before they are
        // called.
        phone.engine = phone.engineOrNull();
        assertEquals("still the loader", 6, phone.state());
        assertEquals("no step past opening the file", 0, phone.intField("loadStep"));
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[4096];
        // ZipInputStream returns -1 at the end of the current entry, so each call copies exactly
        // one entry.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
    }
}
