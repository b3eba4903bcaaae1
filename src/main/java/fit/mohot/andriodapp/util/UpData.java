/*
 * Uploads one image file as a multipart form POST with OkHttp and reports the stored file's
 * location to a DownloadDataCallback. The constructor builds a client with 60 s connect, write and
 * read timeouts, then enqueues the request. OkHttp calls back on its own thread, so the result
 * travels through a Handler to the thread that built UpData. On HTTP 200 the body is read as a
 * FileURI and the first image's provider location is delivered. Any other outcome delivers null.
 * Two helpers turn bytes into a string and read a photo's EXIF rotation.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import fit.mohot.andriodapp.model.FileURI;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class UpData {
    private static final MediaType MEDIA_TYPE_JPG
            = MediaType.parse("image/jpg");

    private OkHttpClient client;

    public UpData(final Context context , String requestURI ,String path , final DownloadDataCallback dataCallback ){
        //提交資料
        File name = new File(path);
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // The form part is named file, and its filename is the text after the last slash. For
        // example, /sdcard/DCIM/a.jpg gives a.jpg. A path with no slash gives lastIndexOf -1 + 1 =
        // 0, so the whole path is used. The file contents are read when the request body is
        // written, not here.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", path.substring(path.lastIndexOf("/")+1), RequestBody.create(MEDIA_TYPE_JPG,name))
                .build();
        Request request= new Request.Builder()
                .url(requestURI)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

        call.enqueue(new Callback(){
            // The no-argument Handler binds to the Looper of the thread running the UpData
            // constructor, because that is where this callback object is built. That thread must
            // have a Looper, and dataCallback later runs on it.
            Handler mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // getString with a null default turns a message without a DATA entry into null
                    // for the callback.
                    dataCallback.serverRequest_Callback(msg.getData().getString("DATA", null));
                }
            };
            @Override
            public void onFailure(Call call, IOException exception) {
                // An empty message is posted to mHandler, so dataCallback receives null on failure.
                Helper.log(" onFailure " + exception.getMessage());
                mHandler.sendMessage(new Message());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // takes the branch that delivers null.
                if(response.code()== 200){
                    String msgFromServer = response.body().string();

                    FileURI opFile =new Gson().fromJson(msgFromServer,FileURI.class);

                    Message m = new Message();
                    Bundle bundle = new Bundle();
                    // Only the first entry of the image list is used. The rest of the FileURI
                    // reply is ignored.
                    String s =opFile.getResponse().getResult().getFiles().getImage().get(0).getProviderResponse().getLocation();
                    bundle.putString("DATA",s);
                    m.setData(bundle);
                    mHandler.sendMessage(m);

                }else{
                    Helper.log("Error "+response.code() + "  message : "+response.message());
                    // This branch never reads the body, so it is closed here to release the
                    // connection.
                    response.body().close();
                    Message m = new Message();
                    mHandler.sendMessage(m);
                }
            }
        });

    }

    /**
     * Each byte becomes one char through a signed cast, with no charset decoding. For example,
     * 0x41 gives 'A', while a byte of 0xE4 (value -28) gives the char U+FFE4.
     */
    public String openFileToString(byte[] bytes){
        StringBuilder content = new StringBuilder();

        for (byte aByte : bytes) {
            content.append((char) aByte);
        }

        return  content.toString();
    }

    /**
     * Returns 90, 180 or 270 for the three matching EXIF orientation values. It returns 0 for
     * normal orientation, for any other value such as a mirrored one, for a missing tag (defaulted
     * to NORMAL), and when the file cannot be read.
     */
    public static int getPicRotate(String path) {
        int degree = 0;

        try {
            // 從指定路徑下讀取圖片，並獲取其EXIF資訊
            ExifInterface exifInterface = new ExifInterface(path);

            // 獲取圖片的旋轉角度，有些系統把拍照的圖片旋轉了，有些沒有旋轉
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;

    }


}
