/*
 * Starts the built game and waits until loading has finished, then reads the engine's fields by
 * reflection. It checks that the loader ran all 16 steps, that every image array holds its images
 * and that each sound field holds its expected value. It then waits for the main menu and compares
 * the record store's name with the JAD.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The game started from its JAD's properties loads every item of lump.bin and goes on to its
 * attract screens, then the main menu.
 */
public class LoadingIT {
    @Test
    public void loadsEveryItemThenShowsAttractScreensAndMenu() throws Exception {
        Phone phone = Phone.startGame();
        // The loading step is only read after state 9 is reached, so the count of 16 is the final
        // one.
        phone.waitForState(9, 10000);
        assertEquals("every loading step ran", 16, phone.intField("loadStep"));
        for (String images : new String[] {"characterBackgrounds", "headImages", "barImages", "markerImages", "weaponImages"}) {
            for (Object image : (Object[]) Phone.get(phone.engine, images)) {
                assertNotNull(images, image);
            }
        }
        // Only row 0 of spriteFrames is checked, the row from which Fighter takes its six part
        // sprites.
        for (Object image : ((Object[][]) Phone.get(phone.engine, "spriteFrames"))[0]) {
            assertNotNull("part sprite", image);
        }
        assertNotNull(Phone.get(phone.engine, "logoImage"));
        assertNotNull(Phone.get(phone.engine, "digitStrip"));
        assertNotNull(Phone.get(phone.engine, "background"));
        String[] sounds = {"barFullSound", "roundSound", "sound_2", "sound_select", "sound_swipe", "knockoutSound", "sfxMiss"};
        for (int i = 0; i < sounds.length; ++i) {
            // The expected value follows the order of the array, from 2000 for barFullSound to
            // 2006 for sfxMiss.
            assertEquals(sounds[i] + " loaded as a WAV sound", 2000 + i, phone.intField(sounds[i]));
        }
        phone.waitForState(5, 7000);

        // The record store is named after the JAD's MIDlet-Name.
        String name = null;
        // If the JAD has more than one MIDlet-Name line, the last one wins. substring(13) drops
        // the 13 characters of "MIDlet-Name: ".
        for (String line : Files.readAllLines(Paths.get("target/headgame.jad"), StandardCharsets.UTF_8)) {
            if (line.startsWith("MIDlet-Name: ")) {
                name = line.substring(13);
            }
        }
        assertEquals(name, ((RecordStore) Phone.get(phone.canvas, "recordStore")).getName());
    }
}
