// Stand-in for the AIR runtime's Java API (FlashRuntimeExtensions), with only the members this
// extension uses. The host (the example or a test, playing the AIR runtime) gives the context its
// Activity and a listener for status events through attachHost().
// The real runtime brings its own; these classes are kept out of the built jar.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
    public interface StatusEventListener
    {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity()
    {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level)
    {
        if (statusEventListener != null)
            statusEventListener.onStatusEvent(code, level);
    }

    public void attachHost(Activity activity, StatusEventListener statusEventListener)
    {
        this.activity = activity;
        this.statusEventListener = statusEventListener;
    }
}
