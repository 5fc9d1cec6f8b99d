/*
 * Sets up the XM common and log SDK managers in the app's main process only, and reports activity
 * log entries through the log manager. The five-argument initXM runs the steps in a fixed order.
 * First comes the library helper entry. Next, preInitXM builds an XMCommonConfig from the app ids,
 * the test flag and the shared appCustomParams. Last, XMCommonManager and then XMLogManager are
 * initialized. The one-argument initXM skips the config step, relying on preInitXM having been
 * called earlier, and records that it ran in hasInitXm. The main-process check compares the
 * package name with the name of the process whose pid matches this one.
 */
package com.quaritor.ls_xmlog;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.xm.xmcommon.XMCommonConfig;
import com.xm.xmcommon.XMCommonManager;
import com.xm.xmcommon.business.mdid.XMJLibraryHelper;
import com.xm.xmcommon.interfaces.config.ShuMeiParamConfig;
import com.xm.xmlog.XMLogManager;
import com.xm.xmlog.bean.XMActivityBean;

public class XmLogUtil {

    /**
     * Process-wide custom parameters; this same instance is passed to every XMCommonConfig built
     * in preInitXM, and callers reach it through getAppCustomParams.
     */
    private static AppCustomParams appCustomParams = new AppCustomParams();

    public static AppCustomParams getAppCustomParams() {
        return appCustomParams;
    }

    /** Fired by the plugin the first time XM is initialized in this process. */
    public static OnFristInitXmListener onFristInitXmListener;

    public interface OnFristInitXmListener {
        void onInitXm();
    }

    private static boolean hasInitXm = false;

    /** True once initXM has initialized XM in this process. */
    public static boolean isXmInitialized(Context context) {
        return hasInitXm;
    }

    /** The steps after preInitXM: library helper entry, common manager init, log manager init. */
    public static void initXM(Application application) {
        // Secondary processes return here, so hasInitXm stays false in them.
        if (!isMainProcess(application)) {
            return;
        }
        hasInitXm = true;
        XMJLibraryHelperInitEntry(application);
        XMCommonManager.getInstance().init();
        XMLogManager.getInstance().init();
    }

    //可以在Application onCreate中进行初始化
    public static void initXM(Application application, String appTypeId, String appQid, String orgnization, boolean is_test) {
        if(!isMainProcess(application)){ //只在主进程中初始化SDK
            return;
        }

        XMJLibraryHelperInitEntry(application);

        preInitXM(application,appTypeId,appQid,orgnization,is_test); //预初始化

        XMCommonManager.getInstance().init();

        XMLogManager.getInstance().init();


    }

    public static void preInitXM(Application application, String appTypeId, String appQid, String orgnization, boolean is_test){
        if(!isMainProcess(application)){ //只在主进程中初始化SDK
            return;
        }
        XMCommonConfig.Builder builder = new XMCommonConfig.Builder().setAppTypeId(appTypeId).setAppQid(appQid).
                setTest(is_test).setCustomParams(appCustomParams);

        // The ShuMeiParamConfig is attached only for a non-null, non-empty organization, with the
        // package name as its app id; otherwise the config is built without it.
        if (null != orgnization && orgnization.length() > 0) {
            ShuMeiParamConfig shuMeiParamConfig = new ShuMeiParamConfig();
            shuMeiParamConfig.setOrganization(orgnization);
            shuMeiParamConfig.setAppid(application.getPackageName());
            builder.setShuMeiParamConfig(shuMeiParamConfig);
        }

        XMCommonManager.getInstance().preInit(application,builder.build());
    }

    public static void XMJLibraryHelperInitEntry(Context context){
        XMJLibraryHelper.initEntry(context);
    }


    /**
     * Builds one XMActivityBean from the six fields and hands it to the log manager; unlike the
     * init methods, it has no main-process check.
     */
    public static void writeLog(String actentryid,String entrytype,String materialid,String type,String actId,String subactid){
        XMActivityBean activityBean = new XMActivityBean.Builder().setActentryid(actentryid)
                .setEntrytype(entrytype)
                .setMaterialid(materialid)
                .setType(type)
                .setActid(actId)
                .setSubactid(subactid).build();
        XMLogManager.getInstance().reportActivityLog(activityBean);

    }

    /**
     * False whenever the process lookup finds no match, since the empty string returned then never
     * equals a package name.
     */
    private static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String process = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running process without stopping at a match, so the last entry with this pid
        // wins; if none matches, the result stays the empty string.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                process = processInfo.processName;
            }
        }
        return process;
    }
}
