package fit.mohot.andriodapp.ui.WebView;

/**
 * Plays the YouTube video whose bare id is the "VIDEO_ID" extra, by showing the video's watch
 * page in WebViewActivity's view.
 */
public class YouTuBeActivity extends WebViewActivity {

    @Override
    protected String pageUrl() {
        // Callers pass the bare id cut out of a YouTube link; the watch page is built from it.
        return "https://www.youtube.com/watch?v=" + getIntent().getStringExtra("VIDEO_ID");
    }
}
