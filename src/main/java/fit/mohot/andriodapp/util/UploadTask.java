/*
 * Builds the upload URL for a profile photo or a worksheet photo and hands each upload to UpData,
 * which sends the file and reports the result through the given callback. Each URL starts from the
 * api string resource and carries the token from Helper.getToken, the owner id and a fileUsage
 * value. A single shared instance is created lazily by getInstance.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;

import fit.mohot.andriodapp.R;

public class UploadTask {
    private static UploadTask instance = null;
    private static final String token = "?access_token=";

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static UploadTask getInstance() {
        if (instance == null) {
            synchronized (DownloadTask.class) {
                if (instance == null) {
                    instance = new UploadTask();
                }
            }
        }
        return instance;
    }
    public void upLoadFile(Context context , String moduleName,String path,boolean isHead, final DownloadDataCallback downloadDataCallback) {
        String url = context.getString(R.string.api) + "/s3storages/mohotuserprofilephoto/upload"+"?access_token="+
                Helper.getToken(context)+"&ownerId="+moduleName;

        // isHead picks the fileUsage value: true appends userHead, and false appends
        // userBackgroud.
        if(isHead)
            url +="&fileUsage=userHead";
        else
            url +="&fileUsage=userBackgroud";
        // the access token is masked before logging
        Helper.log("send files data  " + url.replaceAll("access_token=[^&]*", "access_token=***")+"\n"+path);
        // UpData enqueues the upload and returns at once, so this method finishes before the
        // callback fires.
        new UpData(context, url,path ,downloadDataCallback  );
    }
    public void upLoadShareFile(Context context , String moduleName,String wokSharcId,String path, final DownloadDataCallback downloadDataCallback) {
        // Worksheet uploads always use fileUsage workSheetPhoto and add a workSheetId parameter
        // after ownerId. The logged copy replaces the token value up to the next ampersand with
        // ***.
        String url = context.getString(R.string.api) + "/s3storages/mohotworksheetphoto/upload"+"?access_token="+
                Helper.getToken(context)+"&ownerId="+moduleName+"&workSheetId="+wokSharcId+"&fileUsage=workSheetPhoto";

        // the access token is masked before logging
        Helper.log("send files data  " + url.replaceAll("access_token=[^&]*", "access_token=***")+"\n"+path);
        new UpData(context, url,path ,downloadDataCallback  );
    }

}
