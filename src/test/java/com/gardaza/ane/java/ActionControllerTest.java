/*
 * Robolectric tests that drive the extension's single actionController function with JSON calls,
 * as the AIR runtime would, and check its return strings, the activities and toasts it causes, and
 * the status events it dispatches. Each test gets a new activity and a context loaded through
 * AirHost.loadExtension. The context's listener records every status event as "code level" in
 * events, and nativeEvent parses the level of a native_event entry as JSON. Results come back
 * either as JSON strings such as {"result":"x86"} or as null.
 */
package com.gardaza.ane.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionControllerTest
{
    private Activity activity;
    private FREContext context;
    /**
     * JUnit makes a new test instance for each test, so indexes into this list count only that
     * test's events.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = AirHost.loadExtension().createContext("");
        context.attachHost(activity, (code, level) -> events.add(code + " " + level));
    }

    private String call(String json)
    {
        FREObject result = context.getFunctions().get("actionController")
                .call(context, new FREObject[]{FREObject.newObject(json)});
        // A null FREObject and an actionController result of null both come out as null.
        return (result == null) ? null : result.getAsString();
    }

    private JSONObject nativeEvent(int i) throws Exception
    {
        assertTrue(events.get(i).startsWith("native_event "));
        return new JSONObject(events.get(i).substring("native_event ".length()));
    }

    private File writeFile(String name, String content) throws Exception
    {
        // The activity's cache directory gives each test its own writable location for input
        // files.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void extensionHasOneFunction()
    {
        assertEquals(Collections.singleton("actionController"), context.getFunctions().keySet());
    }

    @Test
    public void dispatchGivesNullForUnknownActionNullAndNonJson()
    {
        assertNull(call("{\"action\":\"nope\",\"params\":{}}"));
        // A null argument array element must give null, not an exception.
        assertNull(context.getFunctions().get("actionController").call(context, new FREObject[]{null}));
        assertNull(call("not json"));
    }

    @Test
    public void getProcessorArchitectureMapsOsArch()
    {
        String arch = System.getProperty("os.arch");
        try {
            // Both 64- and 32-bit Intel names must map to x86, aarch64 to arm, and mips64 to mips.
            String[][] cases = {{"amd64", "x86"}, {"x86_64", "x86"}, {"i686", "x86"}, {"aarch64", "arm"}, {"mips64", "mips"}};
            for (String[] c : cases) {
                System.setProperty("os.arch", c[0]);
                assertEquals(c[0], "{\"result\":\"" + c[1] + "\"}", call("{\"action\":\"getProcessorArchitecture\",\"params\":{}}"));
            }
        } finally {
            // Restores the real value so later tests see the JVM's own os.arch.
            System.setProperty("os.arch", arch);
        }
    }

    @Test
    public void getDeviceIdShiftsSerialAndMac()
    {
        // Build.SERIAL "unknown" + MAC "02:00:00:00:00:00" -> "UNKNOWN020000000000", the character at i shifted by i+1
        assertEquals("VPNRTCU810123456789", call("{\"action\":\"getDeviceID\",\"params\":{}}"));
    }

    @Test
    public void getKeyboardHeightIsDecorHeightBelowVisibleFrame()
    {
        View decor = activity.getWindow().getDecorView();
        // Laying the decor view out 300 pixels taller than its current height leaves 300 pixels
        // below the visible frame, which is the expected answer.
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() + 300);
        assertEquals("300", call("{\"action\":\"getKeyboardHeight\",\"params\":{}}"));
    }

    @Test
    public void openAppByDefaultLauncherStartsViewForResult() throws Exception
    {
        // The upper-case extension checks that "TXT" still resolves to text/plain.
        File file = writeFile("doc.TXT", "text");
        assertNull(call("{\"action\":\"openAppByDefaultLauncher\",\"params\":{\"filename\":\"" + file + "\"}}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(Uri.fromFile(file), started.intent.getData());
        assertEquals("text/plain", started.intent.getType());

        call("{\"action\":\"openAppByDefaultLauncher\",\"params\":{}}");
        // A call without a filename returns normally but shows a toast naming
        // NullPointerException.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
    }

    @Test
    public void calculateCrc32() throws Exception
    {
        File file = writeFile("air.bin", "air42");
        String crc = "{\"result\":\"00d60f20\"}";
        assertEquals(crc, call("{\"action\":\"calculateCRC32\",\"params\":{\"filename\":\"" + file + "\"}}"));
        assertEquals(crc, call("{\"action\":\"calculateCRC32\",\"params\":{\"filename\":\"file://" + file + "\"}}"));
        file.delete();
        // Once the file is gone, the result is "0" instead of an error.
        assertEquals("{\"result\":\"0\"}", call("{\"action\":\"calculateCRC32\",\"params\":{\"filename\":\"" + file + "\"}}"));
    }

    @Test
    public void shareFileStartsChooserForSend() throws Exception
    {
        File file = writeFile("photo.png", "png");
        assertNull(call("{\"action\":\"shareFile\",\"params\":{\"filename\":\"" + file + "\"}}"));
        // The share goes through startActivity rather than startActivityForResult, so it is read
        // from the plain started-activity queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", send.getType());
    }

    @Test
    public void copyFileToAndroidGalleryCopiesAndSendsEvent() throws Exception
    {
        File file = writeFile("pic.jpg", "jpeg bytes");
        String json = "{\"action\":\"copyFileToAndroidGalleryAsync\",\"params\":{\"cbid\":\"c1\",\"mediatype\":\"image\",\"filename\":\""
                + file + "\",\"album\":\"Trips\"}}";
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);

        // without DCIM the album can't be made
        assertNull(call(json));
        // The failure still sends a native_event, with result false.
        assertEquals(false, nativeEvent(0).get("result"));

        dcim.mkdirs();
        assertNull(call(json));
        // The copy lands in DCIM under the album name, keeping the source file name, and its bytes
        // match the source.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(dcim, "Trips/pic.jpg").toPath()));
        JSONObject event = nativeEvent(1);
        assertEquals("c1", event.get("cbid"));
        assertEquals(true, event.get("result"));
        // A toast confirms that a media scan was started for the copy.
        assertEquals("Media Scanner Triggered...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestPermissionsCallbackInvokesWaitingCallbackOnce()
    {
        // Any action is dispatched first; the steps below read ActionController.instance and its
        // waitToCallbackFunction field directly.
        call("{\"action\":\"getKeyboardHeight\",\"params\":{}}");
        List<Object> got = new ArrayList<Object>();
        ActionController.instance.waitToCallbackFunction = got::add;
        ActionController.instance.requestPermissionsCallback(true);
        // The second callback finds no waiting function, so only the first value reaches got; the
        // toast still reports the second call's value.
        ActionController.instance.requestPermissionsCallback(false);
        assertEquals(Collections.singletonList(true), got);
        assertNull(ActionController.instance.waitToCallbackFunction);
        assertEquals("requestPermissionsCallback=false", ShadowToast.getTextOfLatestToast());
    }
}
