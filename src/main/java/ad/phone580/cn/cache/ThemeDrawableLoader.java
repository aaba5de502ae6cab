/*
 * Downloads a theme archive, unpacks it under the app's root directory and turns four image files
 * from it into Drawables; it also builds rounded-rectangle drawables with a pressed state on
 * request. load starts a ThemeLoadTask on a single worker thread unless one is running. The task
 * downloads and unzips the archive only when forced or when the theme directory holds fewer than
 * four files, then loads each image that decodes. Each getter returns its cached Drawable, which
 * may still be null, and when it is null it starts a forced reload so that a later call can find
 * it.
 */
package ad.phone580.cn.cache;

import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.util.DesUtil;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.HttpHelper;
import ad.phone580.cn.util.ImageLoader;
import ad.phone580.cn.util.RoundRectStateDrawable;
import ad.phone580.cn.util.ZipUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主题图片资源管理,下载并解压主题包后加载其中的图片
 * 
 */
public class ThemeDrawableLoader extends AdManagerBase {

    /**
     * One worker thread for theme loads.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Prevents overlapping loads; set in load and cleared in applyResult when a task finishes.
     */
    private boolean loading = false;
    /**
     * Minimum number of files for the theme directory to count as complete; fewer files trigger a
     * new download.
     */
    private final int fileCount = 4;

    public ThemeDrawableLoader(Context context) {
        super(context);
    }

    /**
     * 加载图片资源
     */
    public void load(boolean force) {
        // A call made while a task is running is dropped, including its force flag.
        if (!loading) {
            loading = true;
            ThemeLoadTask task = new ThemeLoadTask();
            try {
                task.executeOnExecutor(executor, force);
            } catch (Throwable th) {
                // executeOnExecutor不可用时退回execute
                task.execute(force);
            }
        }
    }

    /**
     * 创建自定义圆角矩形
     *
     * @param topLeftRadius    左上角圆角半径
     * @param topRightRadius   右上角圆角半径
     * @param bottomLeftRadius 左下角圆角半径
     * @param bottomRightRadius  右下角圆角半径
     * @param normalColor      普通状态的填充颜色
     * @param pressedColor     按下状态的填充颜色
     * @return 圆角矩形Drawable
     */
    public Drawable createRoundedDrawable(float topLeftRadius,
            float topRightRadius, float bottomLeftRadius,
            float bottomRightRadius, int normalColor, int pressedColor) {
        // Each corner radius is set separately; for example, passing 8, 8, 0, 0 rounds only the
        // top corners. The two colors give the normal and pressed fills.
        RoundRectStateDrawable bg = new RoundRectStateDrawable(normalColor,
                pressedColor);
        bg.setBottomLeftRadius(bottomLeftRadius);
        bg.setBottomRightRadius(bottomRightRadius);
        bg.setTopLeftRadius(topLeftRadius);
        bg.setTopRightRadius(topRightRadius);
        return bg;
    }

    /**
     * Written by the background task and read by the getters; each stays null until its file
     * loads.
     */
    private Drawable downloadIcon;
    private Drawable titleBack;
    private Drawable cancelNormal;
    private Drawable cancelPressed;

    /**
     * 获取标题背景图
     */
    public Drawable getTitleBack() {
        // A missing drawable forces a new download and unzip, not just a reload from disk, and
        // this call still returns null; the value is available only after the task finishes.
        if (titleBack == null) {
            load(true);
        }
        return titleBack;
    }

    /**
     * 获取下载图标
     */
    public Drawable getDownloadIcon() {
        if (downloadIcon == null) {
            load(true);
        }
        return downloadIcon;
    }

    /**
     * 获取普通状态的关闭按钮
     */
    public Drawable getCancelNormal() {
        if (cancelNormal == null) {
            load(true);
        }
        return cancelNormal;
    }

    /**
     * 获取按下状态的关闭按钮
     */
    public Drawable getCancelPressed() {
        if (cancelPressed == null) {
            load(true);
        }
        return cancelPressed;
    }

    private class ThemeLoadTask extends AsyncTask<Boolean, Integer, String> {

        protected String loadImages(Boolean... params) {
            // The force flag passed by load.
            boolean force = params[0];
            RequestKeys rk = new RequestKeys();
            try {

                try {
                    File themeDir = new File(DensityUtil.getRootDir(context) + rk
                            .getThemePath());
                    // listFiles is null when the path is not a readable directory. For example, a
                    // directory holding 3 files triggers a download because 3 is less than 4.
                    boolean loadFromNet = force || !themeDir.exists() || themeDir.listFiles() == null
                            || themeDir.listFiles().length < fileCount;
                    if (loadFromNet) {
                        // The archive is saved to a temporary file in the root directory, unpacked
                        // into the theme directory and then deleted.
                        String tempTheme = DensityUtil.getRootDir(context) + rk.getThemeName() + "." + rk.getZipExtension();
                        // The download URL is a string decrypted with the client key and salt.
                        HttpHelper.downloadFile(DesUtil.cryptString(DesUtil.DECRYPT_MODE, "", rk.getClientCodeKey(), rk.getClientSalt()), tempTheme);
                        ZipUtil.unzipFile(tempTheme, DensityUtil.getRootDir(context)
                                + rk.getThemePath());
                        new File(tempTheme).delete();
                    }
                    // Each image is loaded on its own; a file that is missing or fails to decode
                    // leaves that drawable at its previous value.
                    Bitmap bitmap = ImageLoader
                            .getInstance()
                            .loadFromFile(
                                    DensityUtil.getRootDir(context)
                                            + rk.getThemePath()
                                            + rk.getDownloadIconName());
                    if (bitmap != null) {
                        try {
                            // The Resources-based constructor lets the drawable scale for the
                            // display density; any exception here is ignored and the field keeps
                            // its old value.
                            downloadIcon = new BitmapDrawable(
                                    context.getResources(), bitmap);
                        } catch (Exception e) {
                        }
                    }

                    bitmap = ImageLoader
                            .getInstance()
                            .loadFromFile(
                                    DensityUtil.getRootDir(context)
                                            + rk.getThemePath()
                                            + rk.getTitleBackName());
                    if (bitmap != null) {
                        try {
                            titleBack = new BitmapDrawable(
                                    context.getResources(), bitmap);
                        } catch (Exception e) {
                        }
                    }

                    bitmap = ImageLoader
                            .getInstance()
                            .loadFromFile(
                                    DensityUtil.getRootDir(context)
                                            + rk.getThemePath()
                                            + rk.getCancelNormalName());
                    if (bitmap != null) {
                        try {
                            cancelNormal = new BitmapDrawable(
                                    context.getResources(), bitmap);
                        } catch (Exception e) {
                        }
                    }

                    bitmap = ImageLoader
                            .getInstance()
                            .loadFromFile(
                                    DensityUtil.getRootDir(context)
                                            + rk.getThemePath()
                                            + rk.getCancelPressedName());
                    if (bitmap != null) {
                        try {
                            cancelPressed = new BitmapDrawable(
                                    context.getResources(), bitmap);
                        } catch (Exception e) {
                        }
                    }

				} catch (IOException e) {
					// An IOException at any step skips the remaining steps; drawables already
					// assigned stay set.
					e.printStackTrace();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			// Results are delivered through the drawable fields, not through the return value.
			return null;
		}

        @Override
        protected String doInBackground(Boolean... params) {
            return loadImages(params);
        }

        protected void applyResult(String result) {
            super.onPostExecute(result);
            // Cleared whether or not the load succeeded, so the next getter call that finds a null
            // drawable starts another forced download.
            loading = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            applyResult(result);
        }
    }

    @Override
    public void clear() {
        // Dropping the drawables makes the getters start a reload on their next call.
        downloadIcon = null;
        titleBack = null;
        cancelNormal = null;
        cancelPressed = null;
        executor.shutdown();
        // Requests a garbage collection after the bitmap references are dropped.
        System.gc();
        super.clear();
    }
}
