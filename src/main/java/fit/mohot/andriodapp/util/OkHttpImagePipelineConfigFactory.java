package fit.mohot.andriodapp.util;

import android.content.Context;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

public class OkHttpImagePipelineConfigFactory {
    /**
     * Creates a config builder that fetches network images through the given OkHttpClient.
     */
    public static ImagePipelineConfig.Builder newBuilder(
            Context context,
            OkHttpClient okHttpClient) {
        // Only the network fetcher is set here. Callers can chain more settings before build().
        return ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient));
    }


}
