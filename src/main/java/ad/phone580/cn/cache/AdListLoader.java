/*
 * Keeps an in-memory list of ad configurations fetched over HTTP, hands out a random one and
 * queues image downloads for single ads. refresh starts a one-minute repeating timer and a
 * background FetchTask; each timer tick calls refresh(false), which fetches again while nothing is
 * loaded and otherwise stops the timer. Every task carries the time stored in lastRequestTime when
 * it started, and only the task whose time still matches may replace ads, interval and limit. The
 * loaded and loading flags decide whether refresh starts a new fetch.
 */
package ad.phone580.cn.cache;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.CoreManager;
import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.parse.AdParser;
import ad.phone580.cn.util.DesUtil;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.HttpHelper;
import ad.phone580.cn.util.ImageLoader;
import ad.phone580.cn.util.Md5Util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 广告列表加载器,用于获取广告列表数据
 * 
 */
public class AdListLoader extends AdManagerBase {

    /**
     * Replaced in place by each accepted fetch result and empty until then; randomAd returns null
     * while it is empty.
     */
    public List<ConfigInfo> ads = new ArrayList<ConfigInfo>();
    /**
     * interval and limit are copied from the parser with each accepted result and are not read
     * inside this class.
     */
    public int interval;
    public int limit;

    /**
     * Start time of the newest fetch; a task whose own copy differs is stale and its result is
     * dropped. clear sets it to -1, so results from tasks still in flight cannot refill the list.
     */
    long lastRequestTime = 0;
    /**
     * One worker thread, so fetches started through executeOnExecutor run one after another.
     */
    Executor executor = Executors.newFixedThreadPool(1);
    boolean loaded = false;
    /**
     * refresh starts no fetch while this is true; applyResult clears it whatever the outcome.
     */
    boolean loading = false;
    private Timer refreshTimer;

    public AdListLoader(Context context) {
        super(context);

    }

    /**
     * 返回广告数据是否已准备好
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 刷新广告列表,如果当前已获取到广告列表数据且timer为false,此方法只停止定时刷新
     */
    public void refresh(boolean timer) {
        // Fetch when forced or when nothing is loaded yet. For example, after a successful load
        // refresh(false) only stops the timer, while refresh(true) fetches again.
        if (timer || !loaded) {
            if (!loading) {
                // Starting the timer before the fetch means a failed or empty result is retried by
                // refresh(false) every 60 seconds.
                startTimer();
                loading = true;
                // Tags this task so that an older task finishing later is ignored.
                lastRequestTime = System.currentTimeMillis();
                FetchTask task = new FetchTask(lastRequestTime);

                try {
                    task.executeOnExecutor(executor, 0);
                } catch (Throwable th) {
                    // executeOnExecutor不可用时退回execute
                    task.execute(0);
                }
            }
        } else {
            stopTimer();
        }
    }

    /**
     * 预加载广告图片
     */
    public void preloadAd(int index, boolean force) {
        // Out-of-range indexes and null entries are ignored.
        if (ads != null && index >= 0 && index < ads.size()) {
            ConfigInfo ad = ads.get(index);
            if (ad != null) {
                // 类型为4或1的广告不预加载
                if (ad.getShowType().equals("4") || ad.getShowType().equals("1")) {
                    return;
                }
                // An ad without an image path gets one in the cache directory, named by the MD5 of
                // its content URL, and the path is stored back on the ad; ads sharing a URL share
                // one file.
                if (ad.getImagePath().length() == 0) {
                    ad.setImagePath(DensityUtil.getRootDir(CoreManager.getInstance().getContext())
                            + new RequestKeys().getCacheDirPath()
                            + Md5Util.md5String(ad.getContentUrl()));
                }
                File file = new File(ad.getImagePath());
                // Downloads only when the file is missing, unless force is set; no callback is
                // passed.
                if (!file.exists() || force) {
                    ImageLoader.getInstance().requestDownload(ad.getContentUrl(),
                            ad.getImagePath(), null);
                }
            }
        }
    }


    /**
     * 随机获取广告
     *
     * @return 广告对象
     */
    public ConfigInfo randomAd() {
        ConfigInfo ad = null;
        if (ads.size() == 0) {
            return ad;
        }
        // Math.random() lies in [0,1), so with 5 ads the index is 0 to 4; the else branch only
        // guards that bound.
        int index = (int) (Math.random() * ads.size());
        if (index < ads.size()) {
            ad = ads.get(index);
        } else {
            ad = ads.get(0);
        }
        return ad;
    }

    /**
     * 运行定时刷新
     */
    private void startTimer() {
        // Cancels any earlier timer so repeated refreshes do not leave two timers running.
        stopTimer();
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                refresh(false);
            }
        };
        // First tick after 60 s, then one every 60 s, on the Timer's own thread.
        refreshTimer.schedule(task, 60 * 1000, 60 * 1000);
    }

    /**
     * 停止定时刷新
     */
    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * loading is left unchanged, so a task still in flight clears it when it finishes, even though
     * its stale result is dropped.
     */
    @Override
    public void clear() {
        stopTimer();
        lastRequestTime = -1;
        loaded = false;
        if (ads != null) {
            ads.clear();
        }
        super.clear();
    }

    /**
     * Runs the HTTP GET off the main thread and applies the parsed result in onPostExecute.
     */
    class FetchTask extends AsyncTask<Integer, Integer, String> {

        private long requestTime = -1;

        public FetchTask(long requestTime) {
            this.requestTime = requestTime;
        }

        protected String fetchAds(Integer... params) {
            String jsonResult = null;
            try {
                RequestKeys rk = new RequestKeys();

                Map<String, String> adSizeParams = new HashMap<String, String>();
                // The ad size sent with the request is the small-ad width and height from
                // CoreConstants.
                adSizeParams.put("", String.valueOf(CoreConstants.smallAdWidth));
                adSizeParams.put("", String.valueOf(CoreConstants.smallAdHeight));
                // The request URL is two strings decrypted with the client key and salt from
                // RequestKeys, joined together.
                jsonResult = HttpHelper.httpGet(
                        DesUtil.cryptString(DesUtil.DECRYPT_MODE, "", rk.getClientCodeKey(), rk.getClientSalt())
                                + DesUtil.cryptString(DesUtil.DECRYPT_MODE, "", rk.getClientCodeKey(), rk.getClientSalt()),
                        adSizeParams);

            } catch (Exception e) {
                // Any failure leaves jsonResult null, which applyResult treats as no data.
                e.printStackTrace();
            }
            return jsonResult;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return fetchAds(params);
        }

        protected void applyResult(String result) {
            super.onPostExecute(result);
            // Cleared before the staleness check, so even a dropped result lets the next refresh
            // start a fetch.
            loading = false;
            if (requestTime != lastRequestTime) {
                return;
            }
            if (result != null) {
                // The old list is replaced, not merged. If the new response parses to zero ads,
                // the list ends up empty and loaded keeps its previous value.
                ads.clear();
                AdParser parser = new AdParser();
                ads.addAll(parser.parseAdList(result));
                interval = parser.getInterval();
                limit = parser.getLimit();
                if (ads.size() > 0) {
                    loaded = true;
                    // A non-empty list ends the periodic retries.
                    stopTimer();
                }
            }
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
}
