/*
 * Checks a remote server for a newer build of the running app and guides the user through
 * downloading and installing it. checkUpgrade reads the installed version and then getUpgradeInfo
 * queries the update API. The JSON reply fills upgradeInfo, and if the offered packageCode is
 * higher, getXml fetches a descriptor XML that supplies the apk name for the final download path.
 * Confirmation dialogs then lead to downloadApp and installApp. upgradeInfo, dialog and
 * downloadHandler are shared across these asynchronous callbacks, and the static versionCode and
 * versionName are set by checkUpgrade, so checkUpgrade has to run first.
 */
package com.daltavio.lighter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AutoUpgradeManager {

    static String LOG_TAG = "自动升级TAG:";
    /**
     * 下载路径
     */
    static String DOWNLOAD_DIR = "/mnt/sdcard/";
    /**
     * Query parameters are appended directly after this value, which is why it ends with "?".
     */
    static String CHECK_UPDATE_URL = "http://203.0.113.10:9000/fbsapi/api/update/checkupdate?";   //查看更新的url
    /**
     * Prefix joined to the decoded filePath from the JSON reply to form the descriptor URL.
     */
    static String FILE_SERVER_URL = "http://203.0.113.10:9000/xfolder";   //服务器地址
    /**
     * 当前版本号
     */
    private static int versionCode;
    /**
     * 当前版本名称
     */
    private static String versionName;
    private static AutoUpgradeManager instance;
    private HttpHandler downloadHandler;
    /**
     * One client per manager serves the version check, the descriptor fetch and the download. The
     * 8-second timeout set in getUpgradeInfo is configured on this client.
     */
    FinalHttp httpClient = new FinalHttp();
    Context context;
    /**
     * Created from the JSON reply, its path is then rewritten by parseUpgradeInfo. The dialogs and
     * downloadApp read it afterwards.
     */
    private UpgradeInfo upgradeInfo;
    /**
     * Holds the dialog shown most recently. The button listeners dismiss through this field, so
     * showing the install dialog replaces the reference to the download dialog.
     */
    private AlertDialog dialog;

    public AutoUpgradeManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored instance when it is non-null. Otherwise it builds a new manager bound to
     * the given context.
     */
    public static AutoUpgradeManager getInstance(Context context) {
        if (instance == null) {
            return new AutoUpgradeManager(context);
        }

        return instance;
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags to get its version. If the package
     * name is not found, the error is printed and no check is made.
     */
    public void checkUpgrade() {
        PackageManager packageManager = this.context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            getUpgradeInfo(versionCode);
            return;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

    }

    protected void getUpgradeInfo(final int currentVersionCode) {
        httpClient.configTimeout(8000);

        String url = CHECK_UPDATE_URL;
        // For example, a version code of 42 produces "type=SDTKF&versioncode=42&isPub=1" after the
        // base URL.
        url = url + "type=SDTKF&versioncode=" + String.valueOf(currentVersionCode) + "&isPub=1";

        httpClient.get(url, new AjaxCallBack() {

            @Override
            public void onSuccess(Object t) {
                // The cast assumes that FinalHttp delivered the response body as a String.
                parseUpgradeJson((String) t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d(LOG_TAG, strMsg);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);

                Log.d(LOG_TAG, "加载数据过程中");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(LOG_TAG, "开始加载数据");
            }

            // Reads the first object of the "list" array. A missing key or an empty list throws
            // JSONException, which is printed, and no update is offered. upgradeInfo is replaced
            // before the version comparison, even when no update follows.
            public void parseUpgradeJson(String result) {
                try {
                    //获取JSON格式的数据

                    JSONObject jsonObject = new JSONObject(result);
                    Log.d(LOG_TAG, jsonObject.toString());
                    JSONObject upgradeJson = jsonObject.getJSONArray("list").getJSONObject(0);
                    int packageCode = upgradeJson.getInt("packageCode");
                    int isPub = upgradeJson.getInt("isPub");
                    int forceUpdate = upgradeJson.getInt("forceUpdate");
                    // The server path is URL-decoded before it is joined to the file server
                    // prefix. For example, "/a%20b/configuration.xml" becomes "/a
                    // b/configuration.xml".
                    String filePath = FILE_SERVER_URL + Uri.decode(upgradeJson.getString("filePath"));
                    String packageVersion = upgradeJson.getString("packageVersion");
                    upgradeInfo = new UpgradeInfo(packageCode, isPub, forceUpdate, filePath, packageVersion);
                    // Only a strictly higher packageCode continues the flow. An equal or lower
                    // code stops here.
                    if (packageCode > versionCode) {
                        getXml(filePath);
                    }

                }
                catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the descriptor at url and shows the download dialog only when parseUpgradeInfo
     * succeeds. A failed request ends the flow with nothing shown to the user.
     */
    protected void getXml(String url) {
        httpClient.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.d(LOG_TAG, t.toString());
                // parseUpgradeInfo returns the shared upgradeInfo itself, so the dialog receives
                // the object whose path was just rewritten.
                if (parseUpgradeInfo(t.toString()) != null)
                    showDownloadDialog(upgradeInfo);
            }
        });
    }

    /**
     * 显示下载对话框
     * showDownloadDialog
     *
     * @param upgradeInfo
     */
    protected void showDownloadDialog(UpgradeInfo upgradeInfo) {

        // The message combines the static versionName set by checkUpgrade with the packageVersion
        // from the JSON reply.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        String message = "软件有更新，当前版本：" + versionName + ", 最新版本：" + upgradeInfo.getPackageVersion() + ",点击确定更新应用！";
        builder.setMessage(message).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                downloadApp();
                dialog.dismiss();
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });

        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * 下载APP
     * downloadApp
     */
    protected void downloadApp() {
        // The saved file takes its name from the last "/" segment of the download path. For
        // example, ".../v2/app.apk" is saved as DOWNLOAD_DIR followed by "app.apk".
        String[] apkSplitStrings = upgradeInfo.getFilePath().split("/");
        final String apkName = apkSplitStrings[apkSplitStrings.length - 1];
        final String savePath = DOWNLOAD_DIR + apkName;
        String url = upgradeInfo.getFilePath();
        this.downloadHandler = httpClient.download(url, savePath, true, /* 是否继续从上次断点下载 */
                new AjaxCallBack() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.e(LOG_TAG, "开始下载");
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        Log.e(LOG_TAG, "下载成功");
                        // The install dialog receives the same savePath that the download wrote
                        // to, and the handler is then stopped.
                        showInstallDialog(savePath);
                        downloadHandler.stop();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.e(LOG_TAG, "下载失败");
                        downloadHandler.stop();
                    }

                });

    }

    /**
     * 显示安装对话框
     * showInstallDialog
     *
     * @param apkPath
     */
    protected void showInstallDialog(final String apkPath) {
        // The message shows the packageVersion stored in upgradeInfo.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        String message = "软件已下载，点击确定安装！, 软件版本号：" + upgradeInfo.getPackageVersion();
        builder.setMessage(message).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                installApp(apkPath);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });

        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * 安装APP
     * installApp
     */
    protected void installApp(String apkPath) {
        // The system installer is launched only for an archive that passes the signature check.
        // Otherwise the method logs the failure and returns.
        if (!isSignedAsThisApp(apkPath)) {
            Log.e(LOG_TAG, "安装包签名校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An ACTION_VIEW intent with the apk MIME type and a file URI passes the archive to the
        // system package installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Accepts the archive only if its package name equals this app's and it carries at least one
     * signature. Its signatures must also match the installed app's, element by element and in the
     * same order, through Arrays.equals. Any exception counts as a mismatch and returns false.
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans the start tags for name, md5, increased and majorization; for a repeated tag, the last
     * occurrence wins. It succeeds only when name contains ".apk" and md5 is non-empty. It then
     * replaces "configuration.xml" in upgradeInfo's path with the name and returns that same
     * object. For example, ".../pkg/configuration.xml" with the name "app-2.apk" becomes
     * ".../pkg/app-2.apk". In every other case it returns null.
     */
    @SuppressLint("NewApi")
    private UpgradeInfo parseUpgradeInfo(String xmlString) {
        try {
            if (xmlString == null) return null;
            ByteArrayInputStream stream = null;
            if (xmlString != null && !xmlString.trim().equals("")) {
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the encoding passed to setInput below.
                stream = new ByteArrayInputStream(xmlString.getBytes());
            }
            if (stream == null) return null;
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            try {
                parser.setInput(stream, "UTF-8");
                int eventType = parser.getEventType();
                // name starts as an empty string rather than null, so the contains check below is
                // safe when the descriptor has no name tag.
                String name = "";
                String md5 = null;
                String increased = null;
                String majorization = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if ("name".equals(tagName)) {
                                name = parser.nextText();
                            } else if ("md5".equals(tagName)) {
                                md5 = parser.nextText();
                            } else if ("increased".equals(tagName)) {
                                increased = parser.nextText();
                            } else if ("majorization".equals(tagName)) {
                                majorization = parser.nextText();
                            }
                    }
                    eventType = parser.next();
                }

                if (name.contains(".apk")) {
                    if (increased != null) increased.replaceAll("<br>", "\r\n");
                    if (majorization != null) majorization.replaceAll("<br>", "\r\n");
                    //组装下载路径
                    String filePath = upgradeInfo.getFilePath().replace("configuration.xml", name);

                    // The rewritten path is stored only when md5 is present and non-empty.
                    // Otherwise null is returned and no download dialog appears.
                    if (md5 != null && filePath != null && !md5.isEmpty() && !filePath.isEmpty()) {
                        upgradeInfo.setFilePath(filePath);
                    } else {
                        return null;
                    }
                    return upgradeInfo;
                }
                return null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 升级信息
     */
    public class UpgradeInfo {
        /**
         * packageCode 最新应用版本号
         */
        private int packageCode;
        /**
         * isPub 是否发布
         */
        private int isPub;
        /**
         * forceUpdate 是否强制升级
         */
        private int forceUpdate;
        /**
         * filePath 下载路径
         */
        private String filePath;
        /**
         * packageVersion 版本名称
         */
        private String packageVersion;

        /**
         * UpgradeInfo is an inner class that is not static, so each instance is created through a
         * manager instance.
         */
        public UpgradeInfo(int packageCode, int isPub,
                           int forceUpdate, String filePath, String packageVersion) {
            super();
            this.packageCode = packageCode;
            this.isPub = isPub;
            this.forceUpdate = forceUpdate;
            this.filePath = filePath;
            this.packageVersion = packageVersion;
        }

        public int getPackageCode() {
            return packageCode;
        }

        public void setPackageCode(int packageCode) {
            this.packageCode = packageCode;
        }

        public int getIsPub() {
            return isPub;
        }

        public void setIsPub(int isPub) {
            this.isPub = isPub;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(int forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getPackageVersion() {
            return packageVersion;
        }

        public void setPackageVersion(String packageVersion) {
            this.packageVersion = packageVersion;
        }

    }
}
