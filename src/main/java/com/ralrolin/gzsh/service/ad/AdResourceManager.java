/*
 * Fetches ad plans from the server and prepares them in two ways: start-up ads (position type 2)
 * are saved as DBAd records and their first file is queued for download into resourceDir, while
 * banner slides (position type 3) become HomeData items handed to a SlidesLoadCallback. Each fetch
 * runs on a pool thread behind its own static busy flag. That flag stops a second run until a
 * response, an error or a download callback clears it. Downloaded files are named after the plan
 * id joined with the file's sha1, and the path helpers rebuild that same name from a DBAd.
 */
package com.ralrolin.gzsh.service.ad;

import android.content.Context;
import android.os.Environment;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.AdDao;
import com.ralrolin.biz.dao.db.model.DBAd;
import com.ralrolin.biz.model.ad.AdList;
import com.ralrolin.biz.model.ad.AdResult;
import com.ralrolin.biz.model.home.HomeData;
import com.ralrolin.core.storage.StoragePaths;
import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.request.DownloadRequest;
import com.ralrolin.httputils.download.BaseDownloadInfo;
import com.ralrolin.httputils.download.DownloadCallback;
import com.ralrolin.httputils.download.DownloadQueue;
import com.squareup.okhttp.Request;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdResourceManager {

    /**
     * The {device_type} placeholder is replaced with "android" before each request.
     */
    public static final String AD_PLANS_URL = ApiConfig.baseUrl+"api/v1/ad/{device_type}/plans";
    /**
     * Static and changed by initDownloadDir, so it holds the fallback directory once any instance
     * has been built while external storage was unmounted.
     */
    public static String resourceDir = StoragePaths.adDir + File.separator;

    private static AdResourceManager instance;

    /**
     * The constructor is public, so each new instance checks the storage state again and may
     * change the shared resourceDir.
     */
    public AdResourceManager() {initDownloadDir();}

    public static synchronized AdResourceManager get() {
        if(instance==null){
            instance = new AdResourceManager();
        }
        return instance;
    }

    private void initDownloadDir() {
        // When external storage is not mounted, files go to a "download" folder under the app's
        // global Android path instead.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            resourceDir = StoragePaths.getGlobalAndroidPath(MyApplication.getInstance()) + "download"+ File.separator;
        }

        File file = new File(resourceDir);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * Busy flag for the start-up ad fetch; it is cleared on a request error, on a rejected
     * response, after the queueing loop, and by each download callback.
     */
    public static boolean downloading = false;

    public static boolean fetchingBanners = false;

    public void downloadResourceInThread(final Context context){
        // The fetch needs a network, a logged-in user for the token and default house, and no
        // fetch already running.
        if(!ActivityUtils.isNetworkAvailable(context) || !SessionManager.getInstance().isUserLogin() || downloading){
            return;
        }
        ThreadPoolUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                downloadAdResources(context);
            }
        });
    }

    public void bannerResourceInThread(final Context context, final String community_id, final SlidesLoadCallback callback){
        // Unlike the ad download, banners need no login check here, but loadBannerSlides still
        // reads the current user's token.
        if(!ActivityUtils.isNetworkAvailable(context)|| fetchingBanners){
            return;
        }
        LogUtils.d("MainActivity","bannerResourceInThread_cid="+community_id);
        ThreadPoolUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                loadBannerSlides(community_id, callback);
            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone; text that does not match
     * returns 0. A new formatter is built on each call.
     */
    public static long time2Long(String time){
        long millis;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            millis = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            millis = 0L;
        }
        return millis;
    }

    /**
     * Prefixed to planIdSha to form the download queue key, e.g. plan id 7 and sha1 "abc" give the
     * key downloadKeyPrefix + "7abc".
     */
    public static String downloadKeyPrefix = "download_key_ad_res_download_name";

    private void downloadAdResources(final Context context){
        // Set here on the pool thread, after the check in downloadResourceInThread has already
        // passed.
        downloading=true;
        String url = AD_PLANS_URL.replace("{device_type}", "android");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SessionManager.getInstance().getCurrentUser().getToken());
        params.put("community_id", SessionManager.getInstance().getDefaultHouse().getCommunity_id());
        params.put("device_type", "android");
        // Position type 2 selects the start-up ad plans; loadBannerSlides asks for type 3.
        params.put("ad_position_type", "2");
        new DownloadRequest.Builder().url(url).params(params).get(new ResponseCallback<AdList>() {
            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                downloading=false;
            }
            @Override
            public void onResponse(AdList response) {
                // Runs before the response is checked, so it happens even when the response is
                // then rejected.
                AdDao.initData();
                if(!isValidAdResponse(response)) {
                    downloading=false;
                }else{
                    List<AdResult> adlist = response.getData();
                    int size = adlist.size();
                    for (int i = 0; i < size; i++) {
                        // Only the first plan is checked above: a later one without files is skipped.
                        if (adlist.get(i).getAd_files() == null || adlist.get(i).getAd_files().isEmpty()) {
                            continue;
                        }
                        DBAd dbAd = new DBAd();
                        // Plan id joined with the first file's sha1, e.g. 7 and "abc" give "7abc".
                        // This key names the DB record, the queue entry and the file on disk.
                        String planIdSha = adlist.get(i).getPlan_id()+adlist.get(i).getAd_files().get(0).getSha1();
                        dbAd.setPlanIdSha(planIdSha);
                        dbAd.setBegin_time(time2Long(adlist.get(i).getBegin_time()));
                        dbAd.setEnd_time(time2Long(adlist.get(i).getEnd_time()));
                        String file_url = adlist.get(i).getAd_files().get(0).getFile_url();
                        dbAd.setFileUrl(file_url);
                        dbAd.setLinkUrl(adlist.get(i).getAd_files().get(0).getLink_url());
                        dbAd.save();

                        // The record is saved every time, but a download is queued only when the
                        // file is not yet on disk and the URL is not empty.
                        if (!FileUtils.isFileExits(getResourceInstallFilePath(dbAd)) && !StringUtils.isEmpty(file_url)){
                            // Any queued entry under the same key is removed before the new one is
                            // added.
                            DownloadQueue.remove(downloadKeyPrefix+planIdSha);
                            DownloadQueue.addQueue(new BaseDownloadInfo(downloadKeyPrefix+planIdSha,file_url,resourceDir,getResourceFileName(planIdSha),new ResourceDownloadCallback(context)));
                        }
                    }
                    // Cleared as soon as the downloads are queued, without waiting for them to
                    // finish.
                    downloading=false;
                }
            }
        });
    }

    private void loadBannerSlides(final String community_id, final SlidesLoadCallback callback){
        fetchingBanners = true;
        String url = AD_PLANS_URL.replace("{device_type}", "android");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SessionManager.getInstance().getCurrentUser().getToken());
        params.put("community_id", community_id);
        params.put("device_type", "android");
        // Position type 3 selects banner plans for the given community.
        params.put("ad_position_type", "3");
        new DownloadRequest.Builder().url(url).params(params).get(new ResponseCallback<AdList>() {
            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                fetchingBanners=false;
            }
            @Override
            public void onResponse(AdList response) {
                if(!isValidAdResponse(response)) {
                    fetchingBanners=false;
                    if(callback!=null){
                        // A rejected response gives the callback null, not an empty list.
                        callback.onSuccCreateSlidesView(null);
                    }
                }else{
                    List<AdResult> adResultDetails = response.getData();
                    // Items without files are skipped, so a valid response can still give the
                    // callback an empty list.
                    List<HomeData> homeDatas = new ArrayList<HomeData>(adResultDetails.size());
                    for(int i=0; i<adResultDetails.size();i++){
                        if(adResultDetails.get(i).getAd_files()==null || adResultDetails.get(i).getAd_files().isEmpty()){
                            continue;
                        }
                        final HomeData homeData = new HomeData();
                        homeData.setUrl(adResultDetails.get(i).getAd_files().get(0).getLink_url());
                        homeData.setImg(adResultDetails.get(i).getAd_files().get(0).getFile_url());
                        homeDatas.add(homeData);
                    }
                    if(callback!=null){
                        callback.onSuccCreateSlidesView(homeDatas);
                    }
                    fetchingBanners=false;
                }
            }
        });
    }

    /**
     * Only the first plan is checked: it must have at least one file and plan type 1, or the whole
     * response is rejected.
     */
    private boolean isValidAdResponse(AdList response){
        return response!=null
                && response.getData()!=null
                && response.getData().size()>0
                && response.getData().get(0).getAd_files()!=null
                && response.getData().get(0).getAd_files().size()>0
                && 1 == response.getData().get(0).getPlan_type();
    }

    /**
     * A null record gives an empty path.
     */
    public String getResourceInstallFilePath(DBAd dBAd){
        if(dBAd == null){
            return  "";
        }
        return getResourceInstallFilePath(dBAd.getPlanIdSha());
    }

    public String getResourceInstallFilePath(String planIdSha){
        if(StringUtils.isEmpty(planIdSha)){
            return  "";
        }

        // E.g. planIdSha "7abc" gives resourceDir + "7abc.a".
        return resourceDir + getResourceFileName(planIdSha);
    }

    public String getResourceFileName(String planIdSha){
        if(StringUtils.isEmpty(planIdSha)){
            return  "";
        }

        // Every resource file gets the ".a" suffix whatever its content type.
        return planIdSha +".a";
    }

    public String getFileImageURI(DBAd dBAd){
        if(dBAd == null){
            return  "";
        }

        return "file:///" + getResourceInstallFilePath(dBAd);
    }


    /**
     * Reports only completion or failure, clearing the shared busy flag either way; begin and
     * progress events are ignored.
     */
    class ResourceDownloadCallback extends DownloadCallback {
        private Context context;

        public ResourceDownloadCallback(Context context){
            this.context = context;
        }
        @Override
        public void onDownloadCompleted(BaseDownloadInfo downloadInfo, String file) {
            downloading=false;
        }

        @Override
        public void onBeginDownload(BaseDownloadInfo downloadInfo) {
        }

        @Override
        public void onDownloadWorking(BaseDownloadInfo downloadInfo, long downloadSize, long totalSize) {
        }

        @Override
        public void onDownloadFailed(BaseDownloadInfo downloadInfo, Exception e) {
            downloading=false;
        }
    }

}
