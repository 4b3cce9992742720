// An example of Unity's part for the Unity patcher (kr.co.sysavan.ssgamelib.unity): in a Unity game,
// the C# side calls SSUnityGamePatcher's instance methods and receives its messages on a named game
// object. Here Unity is the host, so this class plays that side: the start runs it from
// examples/unity.txt; each message is printed as "unity> object.function(argument)".
package unity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.sysavan.ssgamelib.unity.SSUnityGamePatcher;

public class UnityExample {
    /** The messages the game object received, as "object.function(argument)". */
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    /** As the game object's Start does: it receives the patcher's messages under this name. */
    public static void setUp(String listener) {
        SSUnityGamePatcher patcher = SSUnityGamePatcher.sharedInstance();
        // Here the handler plays Unity's side: each message is kept in received and printed.
        patcher.setUnityCBHandler(new SSUnityGamePatcher.SSUnityCBHandler() {
            public void CallFunc(String objectName, String funcName, String args) {
                String message = objectName + "." + funcName + "(" + args + ")";
                received.add(message);
                System.out.println("unity> " + message);
            }
        });
        // The handler is already in place before the listener name is set.
        patcher.setUnityListener(listener);
    }

    /** {"cmsId": ..., "appId": ...} */
    public static void initPatcher(String paramJson) {
        SSUnityGamePatcher.sharedInstance().initPatcher(paramJson);
    }

    /** The files, of those that onSSPatcherCheckToBeUpdatedFileUnity listed, that the game wants. */
    public static void resumeCheckToBeUpdatedFile(String files) {
        SSUnityGamePatcher.sharedInstance().resumeCheckToBeUpdatedFile(files);
    }

    public static void showEvents() {
        SSUnityGamePatcher.sharedInstance().showEvents();
    }

    /**
     * Each call below goes to the same shared patcher instance that setUp configured.
     */
    public static boolean isPatchFileExist(String url) {
        return SSUnityGamePatcher.sharedInstance().isPatchFileExist(url);
    }

    public static String getPatchFilePath(String url) {
        return SSUnityGamePatcher.sharedInstance().getPatchFilePath(url);
    }

    public static String getTextDataFromUrl(String url) {
        return SSUnityGamePatcher.sharedInstance().getTextDataFromUrl(url);
    }

    public static String calcMD5(String path) {
        return SSUnityGamePatcher.sharedInstance().calcMD5(path);
    }

    public static String getListConfig() {
        return SSUnityGamePatcher.sharedInstance().getListConfig();
    }
}
