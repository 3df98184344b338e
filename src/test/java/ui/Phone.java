package ui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator, in this JVM: started once, keys sent through the host's display so
 * that they queue with painting, screens awaited with a timeout.
 */
final class Phone {

    static GameCanvas canvas;

    /**
     * Starts the host on first use and goes through loading (-127) and the intro (-10) to the
     * title menu (-9); later calls bring the game back to the title menu, as its own back-to-title
     * code does.
     */
    static synchronized GameCanvas title() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                    "--appclassloader", "system", "--propertiesjad", System.getProperty("jad"), "ui.LittleGameMidlet"});
            until(() -> LittleGameMidlet.instance != null && LittleGameMidlet.instance.canvas != null, 20000);
            canvas = LittleGameMidlet.instance.canvas;
            assertEquals(-127, canvas.screenIndex);
            await(-10);
            key(-5);
            await(-9);
        }
        if (canvas.screenIndex != -9) { canvas.loadStartImages(); canvas.screenIndex = -9; }
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * One press and release. The shop reads keys as flags that the loop consumes, so there the key
     * stays down until its flag is taken, as a finger stays down for a few frames.
     */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        long end = System.currentTimeMillis() + (canvas.screenIndex == 13 ? 1000 : 120);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            if (canvas.screenIndex == 13 && !((boolean[]) get(SushiGameCanvas.class, null, "inputFlags"))[Math.abs(code)]) break;
        }
        display().keyReleased(code);
        Thread.sleep(30);
    }

    static void keys(int... codes) throws Exception {
        for (int c : codes) key(c);
    }

    /** Chooses a title menu item by moving the highlight to it. */
    static void choose(int item) throws Exception {
        while ((Byte) get(canvas, "menuIndex") != item) key(-2);
        key(-5);
    }

    static void await(int screen) throws Exception {
        until(() -> canvas.screenIndex == screen, 30000);
        assertEquals(screen, canvas.screenIndex);
    }

    interface Check { boolean ok() throws Exception; }

    static void until(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok() && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    interface Value { Object get() throws Exception; }

    /** Waits for value to become expected, then asserts it. */
    static void expect(Object expected, Value value) throws Exception {
        until(() -> expected.equals(value.get()), 10000);
        assertEquals(expected, value.get());
    }

    static Object get(Object o, String name) throws Exception {
        return get(o.getClass(), o, name);
    }

    static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
