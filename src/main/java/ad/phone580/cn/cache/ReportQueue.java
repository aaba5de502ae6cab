/*
 * Collects ad display records and uploads them in batches by HTTP POST on one worker thread.
 * addReport appends a record under the list's lock and at once calls sendReports, which queues a
 * ReportTask. Each task takes a snapshot of all pending records and sends them as one JSON body
 * together with app key, device and signature fields. The snapshot is removed only when the parsed
 * response reports success, so failed records stay queued and go out with the next batch. clear
 * empties the queue and shuts the executor down.
 */
package ad.phone580.cn.cache;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.model.Record;
import ad.phone580.cn.parse.AdParser;
import ad.phone580.cn.util.DesUtil;
import ad.phone580.cn.util.HttpHelper;
import ad.phone580.cn.util.Md5Util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录上报队列
 * 
 */
public class ReportQueue extends AdManagerBase {

    /**
     * Touched by both the caller's thread and the worker thread, so every access here locks on the
     * list itself.
     */
    List<Record> reports = new ArrayList<Record>();
    long lastRequestTime = -1;
    /**
     * One thread, so batches sent through executeOnExecutor go out one at a time in submission
     * order.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    public ReportQueue(Context context) {
        super(context);
    }

    /**
     * 添加一条记录
     */
    public void addReport(Record report) {
        synchronized (reports) {
            reports.add(report);
        }
        // Each added record queues its own task; a task that finds the queue already emptied by an
        // earlier batch returns false without sending a request.
        sendReports();
    }

    /**
     * 发送记录
     */
    public void sendReports() {
        {
            lastRequestTime = System.currentTimeMillis();
            ReportTask task = new ReportTask(lastRequestTime);

            try {
                task.executeOnExecutor(executor, 0);
            } catch (Throwable th) {
                // executeOnExecutor不可用时退回execute
                task.execute(0);
            }
        }
    }

    @Override
    public void clear() {
        if (reports != null) {
            synchronized (reports) {
                reports.clear();
            }
        }
        lastRequestTime = -1;
        // Tasks already queued still run after shutdown and find the queue emptied above.
        executor.shutdown();
        super.clear();
    }

    class ReportTask extends AsyncTask<Integer, Integer, Boolean> {

        private long requestTime = -1;

        public ReportTask(long requestTime) {
            this.requestTime = requestTime;
        }

        protected Boolean sendBatch(Integer... params) {

            // The snapshot is taken under the lock so the network call runs without holding it and
            // new records can be added meanwhile.
            List<Record> sending = new ArrayList<Record>();
            synchronized (reports) {
                if (reports.size() == 0) {
                    return false;
                }
                sending.addAll(reports);
            }
            RequestKeys rk = new RequestKeys();
            try {
                JSONObject data = new JSONObject();
                JSONArray items = new JSONArray();
                data.put(rk.getAdKeyParam(), CoreConstants.appKey);
                data.put(rk.getImeiParam(), CoreConstants.deviceId);
                data.put(rk.getAreaParam(), "");
                data.put(rk.getMacParam(), CoreConstants.deviceMac);
                // The signature is the MD5 of the app secret followed by the same timestamp sent
                // in the body; for example, secret "abc" and time 1000 hash "abc1000".
                long timeStamp = System.currentTimeMillis();
                data.put(rk.getTimestampParam(), timeStamp);
                data.put(rk.getSecretParam(), Md5Util.md5String(CoreConstants.appSecret + timeStamp));

                // Every record in the snapshot becomes one JSON item in the ads array.
                for (int i = 0; i < sending.size(); i++) {

                    JSONObject item = new JSONObject();
                    item.put(rk.getDurationParam(), sending.get(i).getDuration());
                    item.put(rk.getIsClickedParam(), sending.get(i).getStatus());
                    item.put(rk.getAdTypeParam(), sending.get(i).getAdType());
                    // Show time is sent as a string; the other item fields keep their own types.
                    item.put(rk.getShowTimeParam(), sending.get(i).getShowTime() + "");
                    item.put(rk.getAdIdParam(), sending.get(i).getAdId());
                    items.put(item);
                }

                data.put(rk.getAdsParam(), items);
                // The body is posted to a URL made of two strings decrypted with the client key
                // and salt, joined together.
                String result = HttpHelper.httpPostBody(DesUtil.cryptString(DesUtil.DECRYPT_MODE,
                        "", rk.getClientCodeKey(), rk.getClientSalt())
                        + DesUtil.cryptString(DesUtil.DECRYPT_MODE, "", rk.getClientCodeKey(), rk.getClientSalt()),
                        data.toString());
                AdParser parser = new AdParser();

                // Only a response that the parser reads as success removes records.
                boolean flag = parser.parseStatus(result);
                if (flag) {
                    if (reports != null) {
                        synchronized (reports) {
                            // Removes just the records that were sent, so records added during the
                            // request wait for the next batch.
                            reports.removeAll(sending);
                        }
                    }
                }
                return flag;
            } catch (Exception e) {
                // Any exception, including one from building the JSON or from the request, leaves
                // the records queued and yields false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return sendBatch(params);
        }

        protected void applyResult(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            applyResult(result);
        }
    }
}
