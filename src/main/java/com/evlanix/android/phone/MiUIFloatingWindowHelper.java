/*
 * Helps an app check and request the floating-window (system alert window) permission on a vendor
 * ROM. isMiuiFloatWindowOpAllowed asks AppOpsManager through reflection on API 19 and later, and
 * below that tests a bit in the application info flags. openMiuiPermissionActivity reads the ROM
 * version property through a getprop subprocess (RomInfo). Depending on whether it reports V5 or
 * V6, it opens either the generic app details screen or a vendor permission editor. Each path
 * starts an activity only after PackageManager confirms that something can handle the intent.
 */
package com.evlanix.android.phone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class MiUIFloatingWindowHelper {
    //=========================================================================
    private static final String TAG = "MiUIFloatingWindowHelper";
    /**
     * Gates logf; when true, property reads and intents that cannot be resolved are written to the
     * debug log.
     */
    private static boolean isDebug  = true;
    //=========================================================================
    private static final String SCHEME = "package";
    //调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    //调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
    private static final String APP_PKG_NAME_22 = "pkg";
    //InstalledAppDetails所在包名
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    //InstalledAppDetails类名
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    //=========================================================================
    private static final String MIUI_PERMMIT_EDITOR_INTENT_NAME ="miui.intent.action.APP_PERM_EDITOR";

    private static final String SETTINGS_PACKAGE_NAME_V5 = "com.android.settings";
    private static final String SETTINGS_CLASS_NAME_V5 = "com.miui.securitycenter.permission.AppPermissionsEditor";

    private static final String SETTINGS_PACKAGE_NAME_V6 = "com.miui.securitycenter";
    private static final String SETTINGS_CLASS_NAME_V6 = "com.miui.permcenter.permissions.AppPermissionsEditorActivity";

  /*====================================================================
      miui 手机系统，悬浮窗权限判断所需
   ======================================================================*/
    //预定义系统悬浮窗操作id
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isMiuiFloatWindowOpAllowed(Context context) {
        // API 19 and later use app ops; older releases test bit 27 of ApplicationInfo.flags.
        if (Build.VERSION.SDK_INT >= 19) {
            return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        } else {
            if ((context.getApplicationInfo().flags & 1<<27) != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Integer result = checkOpMode(context, manager, op);
                // result is an Integer, so the comparison unboxes it. Only MODE_ALLOWED counts as
                // granted; any other mode, or an exception, gives false.
                if (result == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("checkOp","Below API 19 cannot invoke!");
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Integer checkOpMode(Context context, AppOpsManager manager, int op){
        // MODE_ERRORED is returned if the reflective call fails, and checkOp treats that as not
        // allowed.
        Integer result = AppOpsManager.MODE_ERRORED;
        try {
            Class<AppOpsManager> clazz = AppOpsManager.class;
            // Looks up checkOp(int, int, String) by reflection and calls it with the calling uid
            // and this app's package name.
            Method dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            result = (Integer)dispatchMethod.invoke(manager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

  /*====================================================================
      miui 手机系统， 弹出栏权限，后台弹出权限获取所需
   ======================================================================*/
    private static void logf(String value) {
        if (isDebug) {
            Log.d(TAG, value);
        }
    }

    private static void logMethodName(String methodName){
        logf("<---- " + methodName + " ----->");
    }
    /**
     * 获取当前方法名称
     * @return
     */
    private static String getCurrentMethodName() {
        String methodName = "";
        try{
            StackTraceElement trace[] = Thread.currentThread().getStackTrace();
            // Reads the frame at index 2 of the trace. An exception, such as a trace shorter than
            // three frames, is printed and leaves the name empty.
            int methodIndex = 2;
            methodName = trace[methodIndex].getMethodName();
        }catch (Exception e){
            e.printStackTrace();
        }
        return methodName;
    }

    public static class RomInfo {

        /**
         * Empty until getRomName fills it; later calls reuse it unless force is true.
         */
        String romName = "";
        static final String MIUI_ROM_VERSION_PROPERTY_NAME_KEY = "[ro.miui.ui.version.name]";
        static final String MIUI_ROM_VERSION_PROPERTY_NAME = "ro.miui.ui.version.name";
        static final String ROM_UNKNOWN = "UNKNOWN";
        static final String ROM_MIUI_V5 = "V5";
        static final String ROM_MIUI_V6 = "V6";

        public String getRomName(boolean force) {
            // With force the property is read again every time, and openMiuiPermissionActivity
            // always passes true.
            if (TextUtils.isEmpty(romName)||force) {
                String romInfoString = getSystemProperty(MIUI_ROM_VERSION_PROPERTY_NAME);
                // This is a contains test, and V5 is tested first, so a value holding both markers
                // counts as V5. A value holding neither yields UNKNOWN.
                if(romInfoString.contains(ROM_MIUI_V5)){
                    romName = ROM_MIUI_V5;
                }else if(romInfoString.contains(ROM_MIUI_V6)){
                    romName = ROM_MIUI_V6;
                }else{
                    romName = ROM_UNKNOWN;
                }
            }
            return romName;
        }

        public String getSystemProperty(String propName) {
            String line = "";
            BufferedReader input = null;
            try {
                // Runs getprop as a subprocess and reads only the first line of its standard
                // output.
                java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
                logMethodName(getCurrentMethodName());
                logf(line);
                return line;
            } catch (IOException ex) {
                logf(ex.getMessage());
                return line;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        logf(e.getMessage());
                    }
                }
            }
        }
    }


  /*====================================================================
  openAppDetailActivity
   ======================================================================*/
    /**
     * 打开应用详情界面
     * @param context
     */
    public static void openAppDetailActivity(Context context) {
        String pkgName = "";
        String intentAction = "";
        // API 9 and later use the settings details action with a package URI. API 8 and below name
        // the settings class directly, with the extra key chosen by version: pkg on 8, the longer
        // key before that.
        if(Build.VERSION.SDK_INT >= 9) {
            pkgName = context.getPackageName();
            intentAction = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        } else if(Build.VERSION.SDK_INT <= 8) {
            // In this branch pkgName holds the extra's key, not a package name; the app's package
            // goes in as the extra's value below.
            pkgName = Build.VERSION.SDK_INT == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21;
            intentAction = Intent.ACTION_VIEW;
        }

        Intent intent = new Intent(intentAction);
        if(Build.VERSION.SDK_INT >= 9) {
            Uri uri = Uri.parse(SCHEME + ":" + pkgName);
            intent.setData(uri);
        } else {
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(pkgName, context.getPackageName());
        }

        // Nothing is started when no activity resolves the intent, so the only effect is a debug
        // log line.
        if(isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }else{
            logf("intent is not available!");
        }
    }

  /*====================================================================
      miui 手机系统Activity，打开上述权限界面
   ======================================================================*/
    /**
     * 打开MIUI应用权限管理界面
     * @param context
     */
    public static void openMiuiPermissionActivity(Context context){
        // The editor intent is used only on V6. V5 falls back to the app details screen, and
        // UNKNOWN does nothing.
        Intent intent = new Intent(MIUI_PERMMIT_EDITOR_INTENT_NAME);
        String romName = new RomInfo().getRomName(true);
        if(RomInfo.ROM_MIUI_V5.equals(romName)){
            //跳转旧版本属性界面
            openAppDetailActivity(context);
        }else if(RomInfo.ROM_MIUI_V6.equals(romName)){
            intent.setClassName(SETTINGS_PACKAGE_NAME_V6, SETTINGS_CLASS_NAME_V6);
            intent.putExtra("extra_pkgname", context.getPackageName());
            if(isIntentAvailable(context, intent)) {
                // Only an Activity can start for a result, so a non-Activity context skips opening
                // the editor. The result reaches that activity's onActivityResult with request
                // code 2.
                if(context instanceof Activity) {
                    ((Activity)context).startActivityForResult(intent, 2);
                }
            }
        }

    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
         if(intent != null) {
              final PackageManager packageManager = context.getPackageManager();
              List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
              // True when at least one activity can handle the intent; a null intent gives false.
              return list.size() > 0;
         }
        return false;
    }
}
