// Example host: plays the AIR runtime's part for one call, under Robolectric (Android's host here).
// mvn -q test -Dtest=AirHost -Dcall='{"action":"calculateCRC32","params":{"filename":"README.md"}}'
package com.gardaza.ane.java;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Runs one actionController call on a Robolectric activity and prints what came of it: the
 * returned string, any activity started for result with its chooser target, and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost
{
    @Test
    public void run() throws Exception
    {
        // With no -Dcall property, the call asks for getProcessorArchitecture with empty params.
        String call = System.getProperty("call", "{\"action\":\"getProcessorArchitecture\",\"params\":{}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Routes Android Log output, including LogHelper's, to the console alongside the printed
        // results.
        ShadowLog.stream = System.out;
        // The gallery copy needs DCIM to exist before it can make an album folder; the tests show
        // it reports false without it.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();

        FREExtension extension = loadExtension();
        FREContext context = extension.createContext("");
        // Must come before the call: the context's activity and status listener are only set here,
        // and status events sent before it are dropped.
        context.attachHost(activity, (code, level) -> System.out.println("status event: " + code + " " + level));

        System.out.println("call: " + call);
        FREObject result = context.getFunctions().get("actionController")
                .call(context, new FREObject[]{FREObject.newObject(call)});
        System.out.println(result == null ? "returned: none" : "returned: " + result.getAsString());

        // An openAppByDefaultLauncher call, for one, shows up here with request code 10.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("started: " + describe(started.intent) + ", request code " + started.requestCode);
            // A chooser wraps its real intent under EXTRA_INTENT, so its action, data, type and
            // stream are printed too.
            Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (target != null)
                System.out.println("chooser target: " + describe(target) + ", stream " + target.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        extension.dispose();
    }

    // as the AIR runtime does: the initializer that extension.xml names, created and initialized
    static FREExtension loadExtension() throws Exception
    {
        // Reads extension.xml from the working directory and takes the trimmed text of its first
        // initializer element as a class name.
        String initializer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("extension.xml"))
                .getElementsByTagName("initializer").item(0).getTextContent().trim();
        // The named class needs a no-argument constructor and must implement FREExtension, or this
        // throws.
        FREExtension extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
        // Runs before any createContext call, in the same order the runtime uses.
        extension.initialize();
        return extension;
    }

    private static String describe(Intent intent)
    {
        // Missing parts print as "null", since string concatenation turns a null reference into
        // that text.
        return intent.getAction() + " " + intent.getData() + " " + intent.getType();
    }
}
