/*
 * Bridges an AIR native extension to Android. One object serves as the extension, its context and
 * its only function. call decodes a JSON request of the form {action, params} and routes it to a
 * handler: CPU architecture, a device ID, keyboard height, opening or sharing a file, a file
 * CRC32, or copying a file into a DCIM album. Handlers return a string that call wraps as an
 * FREObject, or they return null. The gallery copy answers through an asynchronous status event
 * instead. call stores the context in static fields that later handlers and
 * requestPermissionsCallback read.
 */
package com.gardaza.ane.java;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gardaza.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class ActionController extends FREContext implements FREExtension , FREFunction
{
    private static final String TAG = "ActionController";
    /**
     * Both fields are reassigned on every call. The file handlers and requestPermissionsCallback
     * read the activity through freContxt, so they rely on call having run at least once before.
     */
    public static ActionController instance =null;
    public static FREContext freContxt =null;

    public ActionController()
    {

    }

    public interface MyCallback<T>  {
        public void invoke(T t);
    }
    /**
     * One-shot callback: requestPermissionsCallback invokes it once with the permission result and
     * then clears it, so a later result does not reach it again.
     */
    public MyCallback waitToCallbackFunction=null;
    //---------------------------------------------------------------------------------
    // Extension and context lifecycle
    //---------------------------------------------------------------------------------

    @Override
    public FREContext createContext(String s)
    {
        LogHelper.i(TAG,s);
        // Returning this makes the extension and its context one instance, sharing the static
        // fields above.
        return this;
    }

    @Override
    public void initialize()
    {
        LogHelper.i(TAG, "initialize()");
    }

    @Override
    public void dispose()
    {
        LogHelper.i(TAG, "dispose()");
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // Only one function name is exposed, so every request from ActionScript enters through
        // call and is told apart by its action field.
        functionMap.put("actionController", this);
        return functionMap;
    }

    //---------------------------------------------------------------------------------
    // Dispatches to the handler named by the "action" property of the JSON argument,
    // passing its "params" object along.
    //---------------------------------------------------------------------------------
    @Override
    public FREObject call(FREContext context , FREObject[] args)
    {
        instance =this;
        freContxt =context;
        LogHelper.i(TAG, "ane-->java.actionController()");
        try {
            // An empty args array throws here. The catch below turns that into a null result, like
            // any other failure.
            String json = (args[0] == null) ? null : args[0].getAsString();
            LogHelper.i(TAG,"FREObject.json=" + json);
            if (json != null) {

                Hashon hashon = Hashon.createInstance();
                HashMap<String, Object> obj = hashon.fromJson(json);
                if (obj != null && obj.containsKey("action")) {
                    String action = (String)obj.get("action");
                    // When params is missing, dataObj is null. Handlers that read fields from it
                    // then throw, and the catch turns that into a null result.
                    HashMap<String,Object> dataObj = (HashMap<String,Object>)obj.get("params");
                    String resp = null;

                    if ("getProcessorArchitecture".equals(action)) {
                        resp = this.getProcessorArchitecture(dataObj);
                    } else if ("getDeviceID".equals(action)) {
                        resp = this.getDeviceID(dataObj, context);
                    } else if ("getKeyboardHeight".equals(action)) {
                        resp = this.getKeyboardHeight(dataObj, context);
                    } else if ("openAppByDefaultLauncher".equals(action)) {
                        resp = this.openAppByDefaultLauncher(dataObj, context);
                    } else if ("calculateCRC32".equals(action)) {
                        resp = this.calculateCRC32(dataObj, context);
                    } else if ("shareFile".equals(action)) {
                        resp = this.shareFile(dataObj, context);
                    } else if ("copyFileToAndroidGalleryAsync".equals(action)) {
                        resp = this.copyFileToAndroidGalleryAsync(dataObj, context);
                    } else {
                        // An unknown action leaves resp null, so the caller gets null, exactly as
                        // for handlers that act only by side effect.
                        LogHelper.i(TAG, "FREObject." + action + " no found");
                    }
                    if (resp != null)
                        return FREObject.newObject(resp);
                    return null;
                }
            }

        }catch(Throwable e){
            e.printStackTrace();
            LogHelper.e(TAG,"FREObject.error=" + e.toString());
        }
        LogHelper.e(TAG,"FREObject.null");
        return null;
    }

    private String getDeviceID(HashMap<String, Object> dataObj, FREContext context)
    {
        LogHelper.i(TAG, "java.getDeviceID()");
        // An absent ID is replaced by an empty string, so this action always answers with a
        // string.
        String guid = this.getAndroidID(context);
        if(Utilities.isNullOrEmpty(guid))
            guid = "";
        return guid;
    }

    /**
     * Shows the result as a toast through the stored context, then passes it to the pending
     * callback, if any, and drops that callback.
     */
    public void requestPermissionsCallback(boolean isSuccess)
    {
        Toast.makeText(freContxt.getActivity(), "requestPermissionsCallback="+ isSuccess, Toast.LENGTH_LONG).show();
        if(this.waitToCallbackFunction != null)
            this.waitToCallbackFunction.invoke(isSuccess);
        this.waitToCallbackFunction = null;
    }

    private String openAppByDefaultLauncher(HashMap<String, Object> dataObj, FREContext context) {
        String filename = (String)dataObj.get("filename");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            File openfile = new File(filename);
            Uri uri = Uri.fromFile(openfile);
            String ext = Utilities.getFileExt(uri).toLowerCase();
            // getMimeTypeFromExtension returns null for an unknown extension, and the intent is
            // then sent with a null type.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);
            freContxt.getActivity().startActivityForResult(intent, 10);
        } catch (Exception ee) {
            Toast.makeText(freContxt.getActivity(), ee.toString(), Toast.LENGTH_LONG).show();
            LogHelper.i(TAG, ee.toString());
        }
        return null;
    }

    private String getKeyboardHeight(HashMap<String, Object> dataObj, FREContext context) {
        LogHelper.i(TAG, "java.getKeyboardHeight()");
        Rect r = new Rect();
        View rootview = context.getActivity().getWindow().getDecorView();
        rootview.getWindowVisibleDisplayFrame(r);

        // The decor view spans the whole window, while the visible frame ends above the soft
        // keyboard. For example, a height of 1920 with r.bottom 1100 gives "820". The value is
        // returned as a plain number string, not as JSON.
        int heightNumber = rootview.getHeight() - r.bottom;
        return heightNumber + "";
    }

    private String getAndroidID(FREContext context)
    {
        // The ID is built from the hardware serial followed by the Wi-Fi MAC address.
        String serial = Build.SERIAL + getMacAddress(context);

        if ((serial == null) || (serial.length() == 0))
        {
            return null;
        }
        else
        {
            // After upper-casing and removing the colons from the MAC, only digits and capital
            // letters remain among the letters and numbers, so the first two branches below handle
            // them.
            String normalized = serial.toUpperCase().replace(":", "");
            char[] chars = normalized.toCharArray();

            // shift each digit/letter by its 1-based position, wrapping within its range
            for (int i = 0; i < chars.length; i++)
            {
                int v = chars[i];

                // Each digit stays a digit and each letter stays a letter. For example, '9' at
                // index 0 gives 57+1=58, 58%48=10, 10%10=0, so it becomes '0'. 'Z' at index 0
                // gives 91%65=26, 26%26=0, so it becomes 'A'. '5' at index 11 gives 53+12=65,
                // 65%48=17, which gives '7'.
                if ((v >= 48) && (v <= 57))
                    v = ((v + (i + 1)) % 48 % 10) + 48;
                else if ((v >= 65) && (v <= 90))
                    v = (((v + (i + 1)) % 65) % 26) + 65;
                else if ((v >= 97) && (v <= 122))
                    v = (((v + (i + 1)) % 97) % 26) + 65;

                chars[i] = (char)v;
            }

            return String.valueOf(chars);
        }

    }

    private String getMacAddress(FREContext context)
    {
        String mac =null;
        try {
            // Any failure, such as a missing service or permission, is swallowed and leaves mac
            // null.
            WifiManager wifiManager = (WifiManager) context.getActivity().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                mac = wInfo.getMacAddress();
            }
        }catch(Exception ee){}
        return mac;
    }

    private String shareFile(HashMap<String, Object> dataObj,FREContext context) {
        LogHelper.i(TAG, "java.shareFile()");
        String filename = (String)dataObj.get("filename");
        Context ctx = freContxt.getActivity();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            File openfile = new File(filename);
            Uri uri = Uri.fromFile(openfile);
            String ext = Utilities.getFileExt(uri).toLowerCase();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

            PackageManager pm = ctx.getPackageManager();
            // Read and write access to the file Uri is granted to every installed package, so
            // whichever app the user picks from the chooser can open it.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                ctx.grantUriPermission(packageInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // setFlags replaces all flags with read permission only, and setDataAndType then sets
            // the data and the MIME type together.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mime);

            // A null title lets the system use its default chooser heading.
            Intent intentChooser = Intent.createChooser(intent, null);
            ctx.startActivity(intentChooser);

        } catch (Exception ee) {
            Toast.makeText(ctx, "yy=" + ee.toString(), Toast.LENGTH_LONG).show();
            LogHelper.i(TAG, ee.toString());
        }
        return null;
    }

    public String calculateCRC32(HashMap<String, Object> dataObj, FREContext context) {
        LogHelper.i(TAG, "ane-->java.calculateCRC32()");
        String filename = (String)dataObj.get("filename");
        if (!StringUtil.isNullOrEmpty(filename) && filename.indexOf("file://") != -1)
            filename = filename.replace("file://", "");

        File myfile = new File(filename);
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (myfile.exists())
        {
            InputStream fi = null;
            try
            {
                CRC32 crc = new CRC32();
                fi = new BufferedInputStream(new FileInputStream(myfile));
                byte[] buf = new byte[65536];
                int bytesRead = 0;
                // The file is read in 64 KiB blocks until read returns -1 at end of file, so files
                // of any length are hashed without loading them whole.
                while ((bytesRead = fi.read(buf)) > 0) {
                    crc.update(buf, 0, bytesRead);
                }

                LogHelper.e(TAG,"crc=" + crc.getValue());
                String enc= Long.toHexString(crc.getValue());
                // The hex string is left-padded with zeros to 8 characters. For example, CRC
                // 0xABCDE becomes "abcde", then "   abcde", then "000abcde", giving
                // {"result":"000abcde"}.
                enc = String.format("%1$8s",enc).replace(" ", "0");
                map.put("result", enc);
            }catch(Exception ee){
                LogHelper.e(TAG, "calculateCRC32 failed: " + ee);
                // "0" is returned for both a read error and a missing file, so callers cannot tell
                // these apart from the result alone.
                map.put("result", "0");
            }finally {
                if(fi != null){
                    try {
                        fi.close();
                    }catch(Exception e){}
                }
            }
        }
        else
        {
            map.put("result", "0");
        }
        String jsonStr = Hashon.createInstance().fromHashMap(map);
        LogHelper.i(TAG, "java.calculateCRC32()-->jsonStr=" + jsonStr);
        return jsonStr;
    }

    public String getProcessorArchitecture(HashMap<String, Object> dataObj) {
        LogHelper.i(TAG, "java.getProcessorArchitecture()-->init()");
        String result = "arm";
        // JVM architecture names are first normalised. "aarch64" maps to "armv7l" and ends up as
        // "arm", while "amd64" maps to "x86_64" and ends up as "x86".
        String arch = System.getProperty("os.arch");
        if (arch.equals("i686"))
            arch = "x86";
        else if (arch.equals("amd64"))
            arch = "x86_64";
        else if (arch.equals("nacl"))
            arch = "armv7l";
        else if (arch.equals("aarch64"))
            arch = "armv7l";


        // Anything that contains neither "x86" nor "mips" keeps the default "arm".
        if (arch.indexOf("x86") != -1)
            result = "x86";
        else if (arch.indexOf("mips") != -1)
            result = "mips";

        HashMap<String,Object> map =new HashMap<String,Object>();
        map.put("result",result);
        String jsonStr =Hashon.createInstance().fromHashMap(map);
        LogHelper.i(TAG,"java.getProcessorArchitecture()-->jsonStr=" +jsonStr);
        return jsonStr;
    }



    private String copyFileToAndroidGalleryAsync(HashMap<String, Object> dataObj,FREContext context) {
        LogHelper.i(TAG, "java.copyFileToAndroidGalleryAsync()");
        boolean success =false;
        HashMap<String ,Object > resp =new HashMap<String,Object>();
        StringBuilder sb =new StringBuilder();

        String cbid =(String)dataObj.get("cbid");
        String mediaType =(String)dataObj.get("mediatype");
        String filename = (String)dataObj.get("filename");
        String album = (String)dataObj.get("album");
        Context ctx = freContxt.getActivity();
        try {
            File srcFile =new File(filename);
            // The album is placed under DCIM on external storage.
            File dcimDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM);
            sb.append("albumDir=" + dcimDir.getAbsolutePath() + "-->" + dcimDir.exists() + "\n");
            File albumDir = new File(dcimDir.getAbsolutePath() + "/" + album);
            sb.append("albumDir=" + albumDir.getAbsolutePath());
            if (!albumDir.exists()) {
                // mkdir creates only the final level, so the album can be created only if DCIM
                // already exists. The exists check after it decides whether the copy happens.
                albumDir.mkdir();
            }
            if (albumDir.exists()) {
                File newfile =new File(albumDir.getAbsolutePath(),srcFile.getName());
                Utilities.fileCopy(srcFile,newfile);
                sb.append("albumDir exist");
                // From KitKat on, only the new file is scanned. Older versions are asked to rescan
                // the whole external storage through a media-mounted broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(newfile.getAbsoluteFile());
                    mediaScanIntent.setData(contentUri);
                    ctx.sendBroadcast(mediaScanIntent);
                } else {
                    ctx.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://"
                                    + Environment.getExternalStorageDirectory())));
                }

                Toast.makeText(ctx, "Media Scanner Triggered...", Toast.LENGTH_SHORT)
                        .show();
                success = true;
            }else{
                sb.append("albumDir not exist");
            }
        }catch(Exception ee){
            sb.append(ee.toString());
            Toast.makeText(ctx, "yy=" + ee.toString(), Toast.LENGTH_LONG).show();
            LogHelper.i(TAG, ee.toString());
        }

        // The answer goes back as a "native_event" status event carrying the caller's cbid, a
        // success flag and a diagnostic trail in msg. The synchronous return is always null.
        resp.put("cbid",cbid);
        resp.put("result", success);
        resp.put("msg", sb.toString());
        context.dispatchStatusEventAsync("native_event",Hashon.createInstance().fromHashMap(resp));
        return null;
    }



}
