package ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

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

    /** The sushi shop that the canvas drives. */
    static SushiGameCanvas shop() throws Exception {
        return (SushiGameCanvas) get(canvas, "progress");
    }

    static Object shopState() throws Exception {
        return get(SushiGameCanvas.class, null, "screenState");
    }

    /** Removes the game's save record, closing its store first wherever it is still open. */
    static void noSave() throws Exception {
        title();
        RecordStore store = RecordStore.openRecordStore("Subject", true);
        try {
            while (true) store.closeRecordStore();
        } catch (RecordStoreNotOpenException closed) {
            RecordStore.deleteRecordStore("Subject");
        }
    }

    /**
     * Writes a save record in the order SushiGameCanvas.save writes it, at the shop's menu (10):
     * owned[stage * 3 + ingredient], the cooked dishes, then money, stage, rounds and the three
     * stage totals.
     */
    static void seed(boolean[] owned, String[] dishes, int... numbers) throws Exception {
        noSave();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (boolean b : owned) out.writeBoolean(b);
        for (int i = 0; i < 15; i++) out.writeUTF(i < dishes.length ? dishes[i] : "");
        for (int n : numbers) out.writeInt(n);
        out.writeInt(10);
        RecordStore store = RecordStore.openRecordStore("Subject", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** 继续游戏 on the title: the shop's menu. */
    static SushiGameCanvas resume() throws Exception {
        title();
        choose(2);
        await(13);
        expect(10, Phone::shopState);
        return shop();
    }

    /** Moves the shop menu's highlight to row and column, then opens that item. */
    static void open(int row, int column) throws Exception {
        SushiGameCanvas shop = shop();
        while ((Integer) get(shop, "menuColumn") != column) key(-4);
        while ((Integer) get(shop, "menuRow") != row) key(-1);
        key(-5);
        expect(true, () -> shop.unlocked[row][column]);
    }

    /** From the shop's menu through 返回 to the city map. */
    static void toMap() throws Exception {
        open(1, 2);
        await(99);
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
