/*
 * Builds the launcher's list of launchable apps on a background task and hands it to the all-apps
 * screen, the search screen and, on first launch, the home screen. Each PInfo is both a record for
 * one launcher activity and, through getPackages, a loader. getPackages stores the icon pack
 * setting and starts LongOperation2. The task's onPreExecute shows the progress layout,
 * doInBackground fills the instance field apps through getInstalledApps, and onPostExecute sorts
 * and groups that list into the static sections, updates AllAppsFragment's static lists, sends
 * local broadcasts and finally sets isAppReady. The static sections list and isAppReady are shared
 * by every instance, while apps, startTime, endTime and iconPackStr belong to the instance that
 * started the task.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.recievers.AppListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Objects built by getInstalledApps hold only the per-app fields. The loader fields apps,
 * startTime and endTime matter only on the instance whose getPackages call started LongOperation2.
 */
public class PInfo {
    /**
     * Static, so every PInfo and every other class sees one list. It is cleared in onPreExecute
     * and again before it is refilled in onPostExecute, then copied into
     * AllAppsFragment.sectionArrayList.
     */
    public static ArrayList<Section> sections = new ArrayList<Section>();
    /**
     * False from the moment getPackages runs until the last step of onPostExecute, so it reads
     * true only once sections, the fragment lists and the saved home array have all been
     * refreshed.
     */
    public static boolean isAppReady = false;
    /**
     * Null until the first load finishes. doInBackground replaces it with a new list, and
     * onPostExecute then sorts that same list in place.
     */
    ArrayList<PInfo> apps;
    /**
     * startTime is set in onPreExecute and endTime in onPostExecute. Their difference is logged in
     * whole seconds by integer division, so a 2500 ms load logs 2.
     */
    long startTime, endTime;
    private String appname = "";
    private String pname = "";
    private String versionName = "";
    private String launchName = "";
    private int versionCode = 0;
    private int category;
    private Drawable icon;
    /**
     * Set only by getInstalledApps and there is no setter. It is Date(0) when the package lookup
     * fails, which puts such apps last in the newest-first date order.
     */
    private Date installDate;
    /**
     * Read from Constants in getPackages before the task starts, then passed to
     * Constants.getAppIcon for every app in getInstalledApps.
     */
    String iconPackStr="";
    int call=0;

    // Puts the first matching dialer, camera and messaging app plus a set of known apps on the home screen
    private void addToHomeApp(Context context, ArrayList<PInfo> apps) {
        call++;

        // Each entry is "package/activity". The loop below splits it on the single slash and
        // compares both halves with the installed app, ignoring case. An entry that appears twice
        // changes nothing, because isDial blocks any add after the first match.
        ArrayList<String> dialList = new ArrayList<String>();
        dialList.add("com.android.contacts/com.android.contacts.BbDialtactsMainFrameActivity");
        dialList.add("com.android.contacts/com.android.contacts.CallDialtactsActivity");
        dialList.add("com.android.contacts/com.android.contacts.CallLog");
        dialList.add("com.android.contacts/com.android.contacts.CallLogActivity");
        dialList.add("com.android.contacts/com.android.contacts.CallLogShortcut");
        dialList.add("com.android.contacts/com.android.contacts.DialerActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsActivityAlias");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsCallListEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsCallLogActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsCallLogEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsCallsEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForDialpad");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForRecentCalls");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsDialerEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsPhoneEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsRecentCallEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsRecentCallsEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.DialtactsRecentEntryActivity");
        dialList.add("com.android.contacts/com.android.contacts.PhoneContactsActivity");
        dialList.add("com.android.contacts/com.android.contacts.PhoneDialtactsActivity");
        dialList.add("com.android.contacts/com.android.contacts.RecentCallsLauncherActivity");
        dialList.add("com.android.contacts/com.android.contacts.SmartDialerActivity");
        dialList.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        dialList.add("com.android.contacts/com.android.contacts.activities.CallLogActivity");
        dialList.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");
        dialList.add("com.android.contacts/com.android.contacts.activities.PCUDialtactsActivity");
        dialList.add("com.android.contacts/com.android.contacts.activities.PhoneFrontDoor");
        dialList.add("com.android.contacts/com.android.contacts.activities.TwelveKeyDialer");
        dialList.add("com.android.contacts/com.android.contacts.activities.WtDialerActivity");
        dialList.add("com.android.contacts/com.android.contacts.dialer.DialerPhoneActivity");
        dialList.add("com.android.contacts/com.android.dialer.DialtactsActivity");
        dialList.add("com.android.contacts/com.oneplus.contacts.activities.OPDialtactsActivity");
        dialList.add("com.android.contacts/com.oppo.contacts.OppoDialtactsActivity");
        dialList.add("com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity");
        dialList.add("com.android.dialer/com.android.dialer.DialtactsActivity");
        dialList.add("com.android.dialer/com.android.dialer.DialtactsActivityKc");
        dialList.add("com.android.dialer/com.android.dialer.HQDialtactsActivity");
        dialList.add("com.android.dialer/com.android.dialer.TwelveKeyDialer");
        dialList.add("com.android.dialer/com.android.dialer.calllog.CallLogActivity");
        dialList.add("com.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        dialList.add("com.android.dialer/com.oneplus.contacts.activities.OPDialtactsActivity");
        dialList.add("com.android.htccontacts/com.android.htccontacts.ContactsSearch");
        dialList.add("com.android.htccontacts/com.android.htccontacts.ContactsTabActivity");
        dialList.add("com.android.htccontacts/com.android.htccontacts.DialerTabActivity");
        dialList.add("com.android.htccontacts/com.android.htccontacts.HtcDialer");
        dialList.add("com.android.htcdialer/com.android.htcdialer.Dialer");
        dialList.add("com.android.incallui/com.android.incallui.DialerLauncher");
        dialList.add("com.android.phone/com.android.phone.DialerSClass");
        dialList.add("com.android.phone/com.android.phone.DialtactsCallLogActivity");
        dialList.add("com.android.phone/com.android.phone.DialtactsContactsEntryActivity");
        dialList.add("com.android.phone/com.android.phone.LaunchCallInterface");
        dialList.add("com.android.phone/com.android.phone.LaunchRecentCallsActivity");
        dialList.add("com.android.phone/com.android.phone.PhoneApp");
        dialList.add("com.android.phone/com.android.phone.RecentCallsListActivity");
        dialList.add("com.android.phone/com.android.phone.Settings");
        dialList.add("com.android.phone/com.android.phone.TwDialer");
        dialList.add("com.android.phone/com.android.phone.dualsim.SmartCallActivity");
        dialList.add("com.android.phone/com.android.phone.firewall.PhoneFireWall");
        dialList.add("com.android.phone/com.samsung.android.incallui");
        dialList.add("com.asus.contacts/com.android.contacts.activities.DialtactsActivity");
        dialList.add("com.cootek.smartdialer/com.cootek.smartdialer.TDialer");
        dialList.add("com.cyngn.dialer/com.android.dialer.DialtactsActivity");
        dialList.add("com.google.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        dialList.add("com.htc.contacts/com.htc.contacts.DialerTabActivity");
        dialList.add("com.htc.htcdialer/com.htc.htcdialer.HomeDialing Activity");
        dialList.add("com.huawei.android.dialer/com.huawei.android.dialer.TwelveKeyDialer");
        dialList.add("com.huawei.systemmanager/com.huawei.systemmanager.SystemManagerMainActivity");
        dialList.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.DialtactsActivity");
        dialList.add("com.motorola.blur/com.motorola.blur.ViewIdentitiesFacetActivity");
        dialList.add("com.motorola.dialer/com.motorola.dialer.CallLogShortcut");
        dialList.add("com.motorola.dialer/com.motorola.dialer.DialtactsContactsEntryActivity");
        dialList.add("com.samsung.android.app.dialertab/com.samsung.android.app.dialertab.DialerTabActivity");
        dialList.add("com.samsung.android.contacts/com.android.dialer.DialtactsActivity");
        dialList.add("com.samsung.dialer/com.samsung.dialer.SplashScreen");
        dialList.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabActivity");
        dialList.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabDialerActivity");
        dialList.add("com.simpler.dialer/com.simpler.ui.activities.DialerActivity");
        dialList.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");
        dialList.add("com.sonymobile.android.dialer/com.android.dialer.DialtactsActivity");
        dialList.add("com.yulong.android.contacts/com.yulong.android.contacts.dial.DialActivity");
        dialList.add("com.yulong.coolmessage/com.yulong.android.contacts.dial.DialActivity");
        dialList.add("com.zui.contacts/com.android.newcontact.vl.activity.DialpadShutcut");
        dialList.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");


        dialList.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        dialList.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");


        // Same "package/activity" format as dialList. Only the first installed app that matches
        // any entry is added, because isCam is set on that match.
        ArrayList<String> cameraList = new ArrayList<String>();
        cameraList.add("com.android.camera2/com.android.camera.CameraActivity");
        cameraList.add("com.android.camera2/com.android.camera.CameraActivity");
        cameraList.add("com.android.camera2/com.android.camera.CameraLauncher");
        cameraList.add("com.android.camera/com.android.camera.ArcCamera");
        cameraList.add("com.android.camera/com.android.camera.CamcorderEntry");
        cameraList.add("com.android.camera/com.android.camera.Camera");
        cameraList.add("com.android.camera/com.android.camera.CameraEntry");
        cameraList.add("com.android.camera/com.android.camera.CameraLauncher");
        cameraList.add("com.android.camera/com.android.camera.IfHdmi");
        cameraList.add("com.android.gallery3d/com.android.camera.CameraLauncher");
        cameraList.add("com.android.gallery3d/com.android.hwcamera");
        cameraList.add("com.android.hwcamera/com.android.hwcamera.Camera");
        cameraList.add("com.asus.camera/com.asus.camera.CameraApp");
        cameraList.add("com.bellabytes.xcamlg/com.bellabytes.xcamlg.CameraAppLauncher");
        cameraList.add("com.cyngn.cameranext/com.android.camera.CameraLauncher");
        cameraList.add("com.cyngn.cameranextmod2/com.android.camera.CameraLauncher");
        cameraList.add("com.dama.camera2/com.dama.camera2.MainActivity");
        cameraList.add("com.google.android.camera/com.android.camera.Camera");
        cameraList.add("com.google.android.gallery3d/com.android.camera.CameraLauncher");
        cameraList.add("com.htc.camera2/com.htc.camera2.CameraEntry");
        cameraList.add("com.htc.camera/com.htc.camera.CameraEntry");
        cameraList.add("com.huawei.camera/com.huawei.camera");
        cameraList.add("com.jrdcom.android.gallery3d/com.android.jrdcamera.CameraLauncher");
        cameraList.add("com.lenovo.scg/com.android.camera.CameraLauncher");
        cameraList.add("com.lenovo.scg/com.lenovo.minicamera.activity.MiniCameraActivity");
        cameraList.add("com.lenovo.scg/com.lenovo.scg.camera.CameraLauncher");
        cameraList.add("com.lge.camera8i8h/com.lge.camera8i8h.CameraAppLauncher");
        cameraList.add("com.lge.camera/com.lge.camera.CamLoading");
        cameraList.add("com.lge.camera/com.lge.camera.CamcorderLoading");
        cameraList.add("com.lge.camera/com.lge.camera.CameraApp");
        cameraList.add("com.lge.camera/com.lge.camera.CameraAppLauncher");
        cameraList.add("com.lge.camera/com.lge.camera.CameraLoading");
        cameraList.add("com.lge.camera/com.lge.camera.CameraMain");
        cameraList.add("com.mediatek.camera/com.mediatek.camera.Camera");
        cameraList.add("com.mediatek.camera/com.mediatek.camera.CameraIndex");
        cameraList.add("com.mediatek.camera/com.mediatek.camera.LaunchCamera");
        cameraList.add("com.mediatek.camera/com.mediatek.camera.VideoCamera");
        cameraList.add("com.miui.camera1/com.miui.camera1.Camera");
        cameraList.add("com.miui.camera/com.miui.camera.Camera");
        cameraList.add("com.moblynx.cameraicsplus/com.moblynx.cameraics.Camera");
        cameraList.add("com.modaco.cameralauncher/com.modaco.cameralauncherActivity");
        cameraList.add("com.motorola.camera/com.motorola.camera.Camera");
        cameraList.add("com.netco.camera/com.netco.camera.Main");
        cameraList.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");
        cameraList.add("com.oppo.camera/com.oppo.camera.Camera");
        cameraList.add("com.oppo.camera/com.oppo.camera.CameraLauncher");
        cameraList.add("com.oppo.camera/com.oppo.camera.OppoCamera");
        cameraList.add("com.oppo.camera/com.oppo.camera.activity.CameraActivity");
        cameraList.add("com.pantech.app.skycamera/com.pantech.app.skycamera.Camera");
        cameraList.add("com.radcam.camera/com.android.camera.CameraLauncher");
        cameraList.add("com.samsung.camera/com.samsung.camera.Camera");
        cameraList.add("com.sec.android.app.camera/com.sec.android.app.camera.Camera");
        cameraList.add("com.sec.android.app.latin.launcher.camera/com.sec.android.app.latin.launcher.camera.Launcher");
        cameraList.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.CameraActivity");
        cameraList.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.viewer.Browser");
        cameraList.add("com.sonyericsson.android.camera/com.sonyericsson.android.camera.CameraActivity");
        cameraList.add("com.sonyericsson.camera/com.sonyericsson.camera.photo.Camera");
        cameraList.add("com.vertu.camera/com.vertu.camera.CameraLauncher");
        cameraList.add("net.sourceforge.opencamera/net.sourceforge.opencamera.MainActivity");
        cameraList.add("zte.com.cn.camera/zte.com.cn.camera.Camera");
        cameraList.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");


        // Same "package/activity" format. isMes limits the home screen to one messaging app from
        // this list.
        ArrayList<String> messageList = new ArrayList<String>();
        messageList.add("com.android.messaging/com.android.messaging.ui.conversationlist.ConversationListActivity");
        messageList.add("com.android.mms/com.android.mms.mainUISelection");
        messageList.add("com.android.mms/com.android.mms.ui.BootActivity");
        messageList.add("com.android.mms/com.android.mms.ui.ConversationComposer");
        messageList.add("com.android.mms/com.android.mms.ui.ConversationList");
        messageList.add("com.android.mms/com.android.mms.ui.EntryActivity");
        messageList.add("com.android.mms/com.android.mms.ui.MessageTabActivity");
        messageList.add("com.android.mms/com.android.mms.ui.MmsTabActivity");
        messageList.add("com.android.mms/com.android.mms.ui.UiController");
        messageList.add("com.android.mms/com.android.mms.ui.traditional.MessageLaunchActivity");
        messageList.add("com.android.mms/com.yulong.android.mms.ui.MmsMainListFormActivity");
        messageList.add("com.asus.message/com.android.mms.ui.ConversationList");
        messageList.add("com.htc.sense.mms/com.htc.sense.mms.ui.CmasListActivityShortCut");
        messageList.add("com.htc.sense.mms/com.htc.sense.mms.ui.ConversationList");
        messageList.add("com.htc.sense.mms/com.htc.sense.mms.ui.MessageTabActivity");
        messageList.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.MmsActivity");
        messageList.add("com.lge.message/com.lge.message.ui.ConversationList");
        messageList.add("com.mobile9.messaging/com.mobile9.messaging.MainActivity");
        messageList.add("com.motorola.blur.conversations/com.motorola.blur.conversations.ui.ConversationList");
        messageList.add("com.motorola.blur.messaging/com.motorola.blur.messaging.MessagingActivity");
        messageList.add("com.motorola.messaging/com.android.mms.ui.ConversationList");
        messageList.add("com.motorola.messaging/com.motorola.messaging.activity.ConversationListActivity");
        messageList.add("com.rim.messaging/com.rim.messaging.NativeSmsMms");
        messageList.add("com.samsung.android.messaging/com.android.mms.ui.ConversationComposer");
        messageList.add("com.sonyericsson.conversations/com.sonyericsson.conversations.ui.ConversationListActivity");
        messageList.add("com.android.contacts/com.android.mms.ui.ConversationList");





        ArrayHelper arrayHelper = new ArrayHelper(context);
        // Collects "package//activity" strings in the order they are found. The double slash lets
        // the final loop split each string back into two parts, since neither part contains "//".
        ArrayList<String> home_array_new = new ArrayList<>();
        // Matched on package name alone, exactly and with case, so every launcher activity of such
        // a package is added and there is no one-per-kind limit.
        ArrayList<String> defaultApps = new ArrayList<>();
        defaultApps.add("com.android.chrome");
        defaultApps.add("com.facebook.katana");
        defaultApps.add("com.google.android.googlequicksearchbox");
        defaultApps.add("com.whatsapp");
        defaultApps.add("com.snapchat.android");
        defaultApps.add("com.google.android.gm");
        defaultApps.add("com.google.android.music");
        defaultApps.add("com.instagram.android");
        defaultApps.add("com.skype.raider");
        defaultApps.add("com.android.vending");
        defaultApps.add("com.brave.browser");
        defaultApps.add("com.zhiliaoapp.musically");
        defaultApps.add("com.google.android.apps.nbu.paisa.user");
        defaultApps.add("com.phonepe.app");
        defaultApps.add("com.google.android.apps.youtube.music");

        // Each flag caps its kind at one entry, so the first app in apps order wins. apps is
        // already sorted when firstTimeLaunch calls this method: by name in alphabetical mode, or
        // newest install first in date mode. The winner can therefore change with the sort
        // setting.
        boolean isDial = false, isCam = false, isMes = false;
        for (int k = 0; k < apps.size(); k++) {
            PInfo pinfo = apps.get(k);
            String launchname = pinfo.getLaunchName();
            String pname = pinfo.getPname();


            // The whole list is always scanned. Once isDial is true, the check inside the loop
            // stops any further add, even by a later app that also matches.
            for (int l = 0; l < dialList.size(); l++) {
                // An entry with no slash splits into one part and is skipped by the length check.
                // "a/b" gives {"a", "b"}.
                String[] pname_launch = dialList.get(l).split("/");
                if (pname_launch.length > 1) {
                    String dialpname = pname_launch[0];
                    String diallaunch = pname_launch[1];
                    if (!isDial) {
                        if (pname.equalsIgnoreCase(dialpname) && launchname.equalsIgnoreCase(diallaunch)) {
                            home_array_new.add(pinfo.getPname() + "//" + pinfo.getLaunchName());
                            isDial = true;
                        }
                    }
                }

            }


            for (int m = 0; m < cameraList.size(); m++) {
                String[] pname_launch = cameraList.get(m).split("/");
                if (pname_launch.length > 1) {
                    String campname = pname_launch[0];
                    String camlaunch = pname_launch[1];
                    if (!isCam) {
                        if (pname.equalsIgnoreCase(campname) && launchname.equalsIgnoreCase(camlaunch)) {
                            home_array_new.add(pinfo.getPname() + "//" + pinfo.getLaunchName());
                            isCam = true;
                        }
                    }
                }

            }


            for (int n = 0; n < messageList.size(); n++) {
                String[] pname_launch = messageList.get(n).split("/");
                if (pname_launch.length > 1) {
                    String messpname = pname_launch[0];
                    String messlaunch = pname_launch[1];
                    if (!isMes) {
                        if (pname.equalsIgnoreCase(messpname) && launchname.equalsIgnoreCase(messlaunch)) {
                            home_array_new.add(pinfo.getPname() + "//" + pinfo.getLaunchName());
                            isMes = true;
                        }
                    }
                }

            }




            // An app can be added here and also by one of the lists above or the label check
            // below, so the same "package//activity" string can appear more than once.
            if (defaultApps.contains(pinfo.getPname())) {
                home_array_new.add(pinfo.getPname() + "//" + pinfo.getLaunchName());
            }


            // Matches on the visible label, ignoring case, so an app labelled "Phone" is added
            // even when a dialer was already taken from dialList.
            if (pinfo.getAppname().equalsIgnoreCase("phone")) {
                home_array_new.add(pinfo.getPname() + "//" + pinfo.getLaunchName());
            }

        }



        // Each stored string is split back on "//". With "pkg//pkg.Main", pn_ln[0] is "pkg" and
        // pn_ln[1] is "pkg.Main". Any string that does not yield two parts is skipped.
        for (int k = 0; k < home_array_new.size(); k++) {
            String s = home_array_new.get(k);
            String[] pn_ln = s.split("//");
            if (pn_ln.length > 1) {
                Constants.addAppToHome(context, pn_ln[0], pn_ln[1], false, 0, false);
            }
        }

        // Called once, after every entry has been handed to Constants.addAppToHome.
        MyBroadcast.loadHomeIcon(context);
    }

    /**
     * Sends the "load_home_apps_again" action through LocalBroadcastManager, so only receivers
     * registered with that manager inside this process get it.
     */
    private void homeAppsReload(Context context) {
        Intent intent = new Intent("load_home_apps_again");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Tests only the FLAG_SYSTEM bit of the application flags. Apps with that bit set report true
     * whatever their other flags are.
     */
    private boolean isSystemPackage(PackageInfo pi) {
        return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Posted from onPostExecute with a one-second delay, and only when AppListener.isInstalled is
     * false.
     */
    private void sendMessageMainHome(Context context) {
        Intent intent = new Intent("load_main_home");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * LocalBroadcastManager.sendBroadcast queues delivery on the main looper. Since onPostExecute
     * runs there too, receivers of "search_apps_update" run after the rest of onPostExecute has
     * run, including the line that sets isAppReady.
     */
    private void sendMessageSearch(Context context) {
        Intent intent = new Intent("search_apps_update");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public String getAppname() {
        return appname;
    }





    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Not null for objects made by getInstalledApps, because the failure path stores Date(0). The
     * date comparator in onPostExecute relies on that.
     */
    public Date getInstallDate() {
        return installDate;
    }

    public String getLaunchName() {
        return launchName;
    }

    public void setLaunchName(String name) {
        this.launchName = name;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    /**
     * Runs in doInBackground, off the main thread. It produces one PInfo per activity that answers
     * MAIN with CATEGORY_LAUNCHER, so a package with two launcher activities yields two entries
     * with the same pname.
     */
    public ArrayList<PInfo> getInstalledApps(Context context) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags 0 asks PackageManager for plain resolution with no extra filters. The order of the
        // result is whatever PackageManager returns; sorting happens later in onPostExecute.
        List<ResolveInfo> allAppsList = context.getPackageManager().queryIntentActivities(main, 0);


        // Read once before the loop. Hiding works by package name, so a hidden package loses all
        // of its launcher activities.
        ArrayList<String> hiddenApps = Constants.getHiddenAppsList(context);

        for (int i = 0; i < allAppsList.size(); i++) {
            ResolveInfo p = allAppsList.get(i);

            PInfo newInfo = new PInfo();
            newInfo.appname = p.activityInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.pname = p.activityInfo.packageName;
            newInfo.launchName = p.activityInfo.name;
            // Loads an icon for every activity during the scan, using the icon pack chosen in
            // getPackages, so the cost grows with the number of launcher entries.
            newInfo.icon = Constants.getAppIcon(context, newInfo.pname, newInfo.launchName, iconPackStr);


            // firstTimeLaunch is per package, not per activity. If the package cannot be found,
            // the stack trace is printed and Date(0) is stored, so the app still appears in the
            // list.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(newInfo.pname, 0);
                newInfo.installDate = new Date(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                newInfo.installDate = new Date(0);
            }


            // ApplicationInfo.category exists only from API 26. On older versions the field keeps
            // its int default of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                newInfo.setCategory(p.activityInfo.applicationInfo.category);
            }


            // Filtering happens after the icon and date are loaded, so hidden apps still cost one
            // icon load each.
            if (!hiddenApps.contains(newInfo.getPname()))
                res.add(newInfo);
        }
        return res;
    }

    /**
     * Must be called on a thread with a Looper, normally the main thread, because AsyncTask posts
     * onPreExecute and onPostExecute there. isAppReady drops to false before the task is even
     * queued.
     */
    public void getPackages(Context context) {
        iconPackStr= Constants.getIconPackStr(context);
        PInfo.isAppReady = false;
        // Each call starts a new task on this instance. The result lands in this object's apps
        // field, not in any other PInfo.
        new LongOperation2(context).execute();
    }


    /**
     * A non-static inner class, so it writes directly into the enclosing PInfo's apps, startTime
     * and endTime fields.
     */
    public class LongOperation2 extends AsyncTask<String, Void, String> {
        Context context;

        private LongOperation2(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces the reference rather than filling the old list. The list cleared in
            // onPreExecute is therefore discarded here.
            apps = getInstalledApps(context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {


            TimeWeatherWidget.waveLoadAnimtionOnOff(context);


            endTime = System.currentTimeMillis();


            // Prints the same whole-second figure that the next line logs under the "timetaken"
            // tag.
            System.out.println((endTime - startTime) / 1000);
            Log.e("timetaken", ((endTime - startTime) / 1000) + " sec");


            //Sort applications A-Z
            Collections.sort(apps, new Comparator<PInfo>() {
                // compareToIgnoreCase makes "apple" and "Apple" equal. Collections.sort is stable,
                // so such ties keep the order from getInstalledApps.
                public int compare(PInfo app1, PInfo app2) {
                    return app1.getAppname().compareToIgnoreCase(app2.getAppname());
                }
            });




            // In alphabetical mode, sections get one header per first letter. In date mode,
            // sections get one untitled section holding every app, newest first.
            if (Constants.isAlphaOrDate(context)) {
                // Alpha wise sorting
                sections.clear();
                // Collects the uppercased first character of each name. The set removes
                // duplicates, so "Camera" and "chrome" give the single initial "C". Apps with an
                // empty name are skipped and end up in no section.
                Set<String> initials = new HashSet<>();

                for (int i = 0; i < apps.size(); i++) {
                    PInfo app = apps.get(i);
                    if (app.getAppname().length() > 0) {
                        initials.add(app.getAppname().substring(0, 1).toUpperCase());
                    }
                }
                Log.d("sections_list", "" + initials);
                ArrayList<String> arr = new ArrayList<String>(initials);
                // Uses natural String order, so initials such as "1" or "#" come before "A", and
                // uppercase letters come in code-point order.
                Collections.sort(arr);

                // Every app is scanned again for each initial. Because apps is already sorted A-Z,
                // each section keeps that order; for example, section "C" holds "Camera" and then
                // "chrome".
                for (int i = 0; i < arr.size(); i++) {
                    String initial = arr.get(i);
                    ArrayList<PInfo> sectionApps = new ArrayList<>();
                    for (int l = 0; l < apps.size(); l++) {
                        PInfo aps = apps.get(l);
                        if (aps.getAppname().length() > 0) {
                            if (aps.getAppname().substring(0, 1).equalsIgnoreCase(initial)) {
                                sectionApps.add(aps);

                            }
                        }
                    }
                    Section section = new Section(initial, sectionApps);
                    sections.add(section);
                }

            } else {
                //Date wise sorting
                sections.clear();
                // date2.compareTo(date1) puts the newest install first. Because the sort is
                // stable, apps installed at the same moment keep the A-Z order from the earlier
                // sort, and Date(0) entries fall to the end.
                Collections.sort(apps, new Comparator<PInfo>() {
                    public int compare(PInfo app1, PInfo app2) {
                        Date date1 = app1.getInstallDate();
                        Date date2 = app2.getInstallDate();
                        return date2.compareTo(date1);
                    }
                });
                // Copies every app, already in date order, into a single section whose title is
                // the empty string.
                ArrayList<PInfo> sectionApps = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    sectionApps.add(apps.get(i));
                }
                Section section = new Section("", sectionApps);
                sections.add(section);

            }


            // The fragment lists are refreshed only while its recycler view exists. Otherwise they
            // keep their old contents until the next load.
            if (AllAppsFragment.recyler_view != null) {
                AllAppsFragment.sectionArrayList.clear();
                AllAppsFragment.sectionArrayList.addAll(sections);
                AllAppsFragment.sectionRecyclerAdapter.notifyDataSetChanged();
            }


            // Receives the flat app list in whatever order the chosen mode left it.
            if (AllAppsFragment.allAppsList != null) {
                AllAppsFragment.allAppsList.clear();
                AllAppsFragment.allAppsList.addAll(apps);
                AllAppsFragment.loadMostRecentApps(context, false);

            }


            // onPostExecute runs on the main thread, so the no-argument Handler posts to the main
            // looper and "load_main_home" goes out about one second later.
            if (!AppListener.isInstalled) {
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                sendMessageMainHome(context);
                            }
                        },
                        1000);
            }


            MyBroadcast.reloadCategoryPage(context);

            // Runs after sorting, so addToHomeApp sees apps in alphabetical or date order, and
            // that order decides which dialer, camera and messaging app it picks.
            firstTimeLaunch(apps);

            ArrayHelper arrayHelper = new ArrayHelper(context);
            // Removes every "tag_empty//tag_empty" entry, compared exactly, and saves the list
            // back. The empty entries that fillHomeArrayWithEmpty writes ("TAG_EMPTY//TAG_EMPTY")
            // differ in case, so they stay and home keeps its 14 slots.
            ArrayList<String> homeArray = arrayHelper.getArray("home_array_new");
            Iterator<String> iterator = homeArray.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals("tag_empty//tag_empty")) {
                    iterator.remove();
                }
            }
            arrayHelper.saveArray("home_array_new", homeArray);

            // Reverses what onPreExecute did: the list layout returns and the progress layout is
            // hidden.
            if (AllAppsFragment.mainLay != null) {
                AllAppsFragment.mainLay.setVisibility(View.VISIBLE);
                AllAppsFragment.pr_lay.setVisibility(View.GONE);
            }
            sendMessageSearch(context);
            // Set only after every update above, including the saved home array, so code that
            // checks this flag sees finished data.
            PInfo.isAppReady = true;
        }

        /**
         * Fills the home array with empty entries first, then adds the chosen apps, and clears the
         * first-launch flag only after that. The seeding therefore runs on the first load after
         * the flag is set and on no load after it.
         */
        void firstTimeLaunch(ArrayList<PInfo> apps) {
            if (Constants.isFirstimeLaunch(context)) {
                Constants.fillHomeArrayWithEmpty(context);
                addToHomeApp(context, apps);
                Constants.setFirstimeLaunch(context, false);
            }
        }

        @Override
        protected void onPreExecute() {
            // Taken on the main thread just before doInBackground starts, so the logged time
            // covers the scan and the main-thread wait before onPostExecute.
            startTime = System.currentTimeMillis();

            // Clears the shared static sections right away, so any reader of PInfo.sections finds
            // it empty while the load is running.
            sections.clear();
            if (apps != null) {
                apps.clear();
            }

            // While loading, the main layout is hidden and the progress layout is shown. This
            // happens only when the fragment's mainLay exists.
            if (AllAppsFragment.mainLay != null) {
                AllAppsFragment.mainLay.setVisibility(View.GONE);
                AllAppsFragment.pr_lay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
