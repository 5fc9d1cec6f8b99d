/*
 * Tests the ls_xmlog plugin as Flutter calls it, under Robolectric. Each test makes a new
 * DartSide, sends calls on the "ls_xmlog" channel and checks the reply. Some tests also check what
 * the plugin left behind: the static fields of XmLogUtil or the lines it logged. That static state
 * outlives a single test in the process. So the init test clears the listener it installs, and the
 * partial-user test reads the stored user from XmLogUtil directly.
 */
package com.quaritor.ls_xmlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaritor.photo_app.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LsXmlogPluginTest {

    /**
     * Builds a user map in which each string field is its key plus the accid, so user("a1") gives
     * "muid-a1" and "token-a1". An assertion can then tell which user a stored value came from.
     */
    private static Map<String, Object> user(String accid) {
        Map<String, Object> info = new HashMap<>();
        for (String key : new String[]{"token", "muid", "mobile", "sex", "birthday", "registerTime", "userType"}) {
            info.put(key, key + "-" + accid);
        }
        info.put("accid", accid);
        info.put("isVisitor", false);
        return info;
    }

    @Test
    public void commonParamsCarryConfigAndUser() {
        DartSide dart = new DartSide();
        Map<String, Object> config = new HashMap<>();
        config.put("apptypeid", "100");
        config.put("channel", "store");
        config.put("isTest", true);
        assertEquals(true, dart.call("ls_xmlog", "preInit", config));
        assertEquals(true, dart.call("ls_xmlog", "setUserInfo", user("a1")));

        Map<?, ?> params = (Map<?, ?>) dart.call("ls_xmlog", "getXmCommonParamMap", null);
        assertEquals("100", params.get("apptypeid"));
        // The "channel" given to preInit is expected back under the key "appqid", not under
        // "channel".
        assertEquals("store", params.get("appqid"));
        assertEquals("a1", params.get("accid"));
        assertEquals("muid-a1", params.get("muid"));
    }

    @Test
    public void userInfoWithAKeyMissingFailsAndKeepsTheEarlierOne() {
        DartSide dart = new DartSide();
        dart.call("ls_xmlog", "setUserInfo", user("a1"));
        Map<String, Object> partial = user("a2");
        // With one required key missing, setUserInfo must fail as a whole, so the stored user
        // stays a1 and no partial a2 is kept.
        partial.remove("mobile");
        assertEquals("error:error", dart.call("ls_xmlog", "setUserInfo", partial));
        assertEquals("a1", XmLogUtil.getAppCustomParams().userInfo.accid);
    }

    /** The only test that inits: XM stays initialized for the rest of the process. */
    @Test
    public void initInitializesOnceAndFiresTheListenerOnce() {
        int[] fired = {0};
        // A one-element array lets the lambda count its calls, because a captured local variable
        // must be effectively final.
        XmLogUtil.onFristInitXmListener = () -> fired[0]++;
        DartSide dart = new DartSide();
        dart.call("ls_xmlog", "init", null);
        assertTrue(XmLogUtil.isXmInitialized(dart.activity));
        // A second init must not fire the listener again, so the count checked below stays at 1.
        dart.call("ls_xmlog", "init", null);
        assertEquals(1, fired[0]);
        // Cleared because the listener field is static and would otherwise carry into later tests.
        XmLogUtil.onFristInitXmListener = null;
    }

    @Test
    public void writeLogWritesOneLineWithEachValue() {
        DartSide dart = new DartSide();
        Map<String, Object> log = new HashMap<>();
        for (String key : new String[]{"entrytype", "actentryid", "materialid", "type", "actid", "subactid"}) {
            log.put(key, "v_" + key);
        }
        // Clearing the shadow log first means the count of XMLog lines below covers only this
        // writeLog call.
        ShadowLog.clear();
        assertEquals(true, dart.call("ls_xmlog", "writeLog", log));
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("XMLog");
        assertEquals(1, lines.size());
        for (String key : log.keySet()) {
            // The logged line is passed as the failure message, so a failing check prints the
            // whole line.
            assertTrue(lines.get(0).msg, lines.get(0).msg.contains(key + "=v_" + key));
        }
    }

    @Test
    public void phonePermissionAnswersEmpty() {
        assertEquals("", new DartSide().call("ls_xmlog", "onAndroidGetPhonePermission", null));
    }
}
