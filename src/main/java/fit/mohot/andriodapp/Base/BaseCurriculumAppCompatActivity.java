/*
 * Base activity that subscribes itself to the default EventBus for its lifetime, gets Firebase
 * Analytics and the application's default analytics Tracker, and wraps its base context through
 * MyContextWrapper. It also offers setTitleShow, which shows or hides a small title bar with a
 * user's name and picture.
 */
package fit.mohot.andriodapp.Base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.MyContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseCurriculumAppCompatActivity extends AppCompatActivity {

    public FirebaseAnalytics mFirebaseAnalytics;
    public Tracker mTracker;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister call in onDestroy. A subclass that overrides
        // either method must call super, or the bus keeps holding a finished activity.
        EventBus.getDefault().register(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The application object must be a NorneTroApplication, or this cast throws.
        mTracker=((NorneTroApplication)getApplication()).getDefaultTracker();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Each subclass receives the context that MyContextWrapper returns, and this happens
        // before onCreate runs.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * titleMini_layout must contain the title_mini_image_civ and title_mini_nickname_tv views.
     * When obj is not a UserData, a newly created UserData is shown instead. When baseTitleShow is
     * false, the layout is hidden and obj is ignored.
     */
    public void setTitleShow(boolean baseTitleShow, View titleMini_layout, Object obj){
        if (baseTitleShow) {
            UserData user_data = new UserData();
            if (obj instanceof UserData){
                user_data = (UserData) obj;
            }else {
                if (TextUtils.isEmpty(user_data.id)){
                    user_data.id = user_data.ownerId;
                }else {
                    user_data.id = user_data.id;
                }
                user_data.imageUrl = user_data.imageUrl;
                user_data.userName = user_data.userName;
            }
            titleMini_layout.setVisibility(View.VISIBLE);
            SimpleDraweeView user_civ = titleMini_layout.findViewById(R.id.title_mini_image_civ);
            TextView user_tv = titleMini_layout.findViewById(R.id.title_mini_nickname_tv);
            user_tv.setText(user_data.userName);
            user_civ.setImageURI(user_data.imageUrl);
        }else {
            titleMini_layout.setVisibility(View.GONE);
        }
    }
}
