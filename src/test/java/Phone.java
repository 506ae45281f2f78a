import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator, headless, in this JVM, and reaches into it. Its classes are
 * loaded by MicroEmulator's class loader, so their fields and methods are used by reflection.
 */
final class Phone {
    final MIDlet midlet;
    final Object canvas;
    final DisplayAccess display;

    /**
     * Options go before the MIDlet class name, as on MicroEmulator's command line. A MIDlet still
     * running is ended first, and its launcher awaited: images load through the current MIDlet.
     */
    Phone(String... options) throws Exception {
        end(MIDletBridge.getCurrentMIDlet());
        String[] args = Arrays.copyOf(options, options.length + 1);
        args[options.length] = System.getProperty("midlet");
        Headless.main(args);
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = get(midlet, "gameCanvas");
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void end(MIDlet midlet) throws Exception {
        if (midlet != null && !(midlet instanceof Launcher)) {
            midlet.notifyDestroyed();
            waitFor("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        }
    }

    /** A field of the game screen. */
    Object get(String name) throws Exception {
        return get(canvas, name);
    }

    /** One of the MIDlet's classes, such as Story, as MicroEmulator loaded it. */
    Class<?> type(String className) throws Exception {
        return canvas.getClass().getClassLoader().loadClass(className);
    }

    /** A static field of one of the MIDlet's classes. */
    Object get(String className, String name) throws Exception {
        return get(type(className), name);
    }

    static Object get(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getField(name);
        return field.get(target instanceof Class ? null : target);
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    /** Calls a method of an object, or a static method where the target is a class. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** One key press and release, as the phone sends them, then time for a frame to read it. */
    void press(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Paints the current screen into a new image. */
    Image paint() {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        display.paint(g);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    void waitForState(int state) throws Exception {
        waitFor("game state " + state, () -> number(get("state")) == state);
    }

    /** Waits until run has loaded all it needs and begun the frame loop on the splash. */
    void waitForStart() throws Exception {
        waitFor("the splash image", () -> ((Object[]) get("images"))[0] != null);
    }

    /** Leaves the splash with a key and picks a language from the first-start list. */
    void chooseLanguage(int slot) throws Exception {
        waitForStart();
        press(-5);
        waitForState(1);
        for (int i = 0; i < slot; i++) {
            press(-2);
        }
        press(-5);
        waitForState(2);
    }
}
