/*
 * Builds a chainable dialog entirely in code: the constructor lays out a title row, a vertical
 * content area and a right-aligned row of up to three text buttons, and the add and set methods
 * fill that layout before show() displays it. Content methods append to the content area, so call
 * order is screen order. When the dialog first appears, at most one ad view is sized and loaded,
 * checked in the order banner, small image, big image. Clicks reach either this class's onClick,
 * which dismisses and then notifies the dialog listener, or per-button callbacks that get the
 * dialog and leave it open unless they dismiss it.
 */
package fit.mohot.andriodapp.View;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.wx.wheelview.util.WheelUtils;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.util.Helper;

import java.util.Objects;

/**
 * Implements OnClickListener so all three buttons share one default handler until a per-button
 * callback replaces it.
 */
@SuppressLint({"CheckResult"})
public class BaseDialog
        implements OnClickListener {
    // Rightmost button, visible by default with the platform OK text.
    private TextView mButton;
    // Middle button, hidden until addButton2 is called.
    private TextView mButton2;
    // Leftmost button, hidden until addButton3 is called.
    private TextView mButton3;
    // Created once in init; dismiss() sets it to null, so an instance is shown through one dismiss
    // and a new BaseDialog is needed to show again.
    private AlertDialog mDialog;
    private SimpleDraweeView nornetroAdView;
    private SimpleDraweeView nornetroBigAdView;
    // Image URL shared by both image ad views; whichever add method ran last sets it, and show()
    // loads it.
    private String nornetroAdImageUrl;
    @SuppressLint("HandlerLeak")
    private Context mContext;
    // Fired only from onClick(View), so only buttons still wired to this object reach it.
    private OnDialogClickListener mOnDialogClickListener;
    private AdView mAdView;
    private TextView mTitle;
    // Content area between the title and the button row; every addContent and ad method appends
    // here.
    private LinearLayout myView;

    // All views are built eagerly, so any setter can be chained right after construction.
    public BaseDialog (Context context) {
        mContext = context;
        init();
    }

    private void init () {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp horizontal padding on both sides of the whole dialog body, none vertically.
        layout.setPadding(WheelUtils.dip2px(mContext, 20),
                                0,
                                WheelUtils.dip2px(mContext, 20),
                                0);

        mTitle = new TextView(mContext);
        mTitle.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Title row has a fixed 50dp height regardless of text size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 50));
        layout.addView(mTitle, params);

        myView = new LinearLayout(mContext);
        myView.setOrientation(LinearLayout.VERTICAL);
        // Content area takes full width and grows with whatever is added.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.addView(myView, marginLayoutParams);
        LinearLayout buttonV = new LinearLayout(mContext);
        buttonV.setOrientation(LinearLayout.HORIZONTAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                      ViewGroup.LayoutParams.WRAP_CONTENT);
        mButton = new TextView(mContext);
        mButton.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton.setGravity(Gravity.CENTER);
        mButton.setClickable(true);
        mButton.setOnClickListener(this);
        mButton.setText(mContext.getString(android.R.string
                                                           .ok));


        mButton2 = new TextView(mContext);
        mButton2.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton2.setGravity(Gravity.CENTER);
        mButton2.setClickable(true);
        mButton2.setOnClickListener(this);
        mButton2.setVisibility(View.GONE);

        mButton3 = new TextView(mContext);
        mButton3.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton3.setGravity(Gravity.CENTER);
        mButton3.setClickable(true);
        mButton3.setOnClickListener(this);
        mButton3.setVisibility(View.GONE);

        // Buttons size to their text width and share a fixed 45dp height.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                       WheelUtils.dip2px(mContext, 45));
        // Weight 1 makes this spacer absorb all leftover width, pushing the buttons to the right
        // edge.
        LinearLayout.LayoutParams spanParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                     WheelUtils.dip2px(mContext, 45), 1);
        // Fixed 20dp gaps between buttons; they stay in place even when a neighbouring button is
        // GONE.
        LinearLayout.LayoutParams spanParams2 = new LinearLayout.LayoutParams(WheelUtils.dip2px(mContext, 20),
                                                                                      WheelUtils.dip2px(mContext, 45));
        // On screen the order is spacer, button3, gap, button2, gap, mButton, so the main button
        // sits rightmost.
        buttonV.addView(new View(mContext), spanParams);
        buttonV.addView(mButton3, buttonParams);
        buttonV.addView(new View(mContext), spanParams2);
        buttonV.addView(mButton2, buttonParams);
        buttonV.addView(new View(mContext), spanParams2);
        buttonV.addView(mButton, buttonParams);
        layout.addView(buttonV, params);
        // create() builds the dialog without showing it, so setView and the other setters apply
        // before show().
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(layout);
        // Tapping outside cancels by default; setCancelable(false) turns this off together with
        // back-press cancel.
        mDialog.setCanceledOnTouchOutside(true);
    }


    // The listener runs after the dialog is dismissed, and only for buttons whose click handler
    // was not replaced.
    public BaseDialog setOnDialogItemClickListener (OnDialogClickListener event) {
        mOnDialogClickListener = event;
        return this;
    }

    // Recolors the title and the main button only; button2 and button3 keep their colors.
    public BaseDialog setDialogStyle (int color) {
        mTitle.setTextColor(color);
        mButton.setTextColor(color);
        return this;
    }

    public BaseDialog setTitle (String title) {
        mTitle.setText(title);
        return this;
    }

    public BaseDialog setTextColor (int color) {
        mTitle.setTextColor(color);
        return this;
    }

    // TextView.setTextSize(float) treats the value as sp, matching the units used in init.
    public BaseDialog setTextSize (int size) {
        mTitle.setTextSize(size);
        return this;
    }

    // Changes only the label, so the main button keeps dismissing and calling the dialog listener,
    // unlike setButton.
    public BaseDialog setButtonText (String text) {
        mButton.setText(text);
        return this;
    }

    public BaseDialog setButtonColor (int color) {
        mButton.setTextColor(color);
        return this;
    }

    public BaseDialog setButtonSize (int size) {
        mButton.setTextSize(size);
        return this;
    }

    // Does nothing if already showing; ad sizing and loading run only in the branch that actually
    // shows the dialog.
    public BaseDialog show () {
        if (!mDialog.isShowing()) {
            mDialog.show();
            if (mAdView != null) {
                // Dimension resources come back in pixels as floats and are truncated to int.
                mAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.ad_view_height);
                mAdView.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.ad_view_width);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else if (nornetroAdView != null) {
                nornetroAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_view_height);
                nornetroAdView.setImageURI(nornetroAdImageUrl);
            } else if (nornetroBigAdView != null) {
                nornetroBigAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_big_view_height);
                nornetroBigAdView.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_big_view_width);
                nornetroBigAdView.setImageURI(nornetroAdImageUrl);
            }
        }
        return this;
    }

    // Same as show(), but first may shrink the given view. Example: dpHeight 300, dpWidth 200
    // gives 300 >= 200, so the view's height becomes the view_height dimension; 200 by 300 leaves
    // it unchanged, and equal sizes count as tall. The view must already have LayoutParams,
    // because they are fetched and changed in place.
    public BaseDialog show (View view, int dpHeight, int dpWidth) {
        if (!mDialog.isShowing()) {
            mDialog.show();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // limit the height of the given view when it is not wider than high
            if (dpHeight >= dpWidth) {
                layoutParams.height = (int)mContext.getResources().getDimension(R.dimen.view_height);
                view.setLayoutParams(layoutParams);
                view.invalidate();
            }
            if (mAdView != null) {
                mAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.ad_view_height);
                mAdView.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.ad_view_width);
                // Unlike show(), this request registers a test device id before building.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("3250977529443FDFCD7972867816C873").build();
                mAdView.loadAd(adRequest);
            } else if (nornetroAdView != null) {
                nornetroAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_view_height);
                nornetroAdView.setImageURI(nornetroAdImageUrl);
            } else if (nornetroBigAdView != null) {
                nornetroBigAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_big_view_height);
                nornetroBigAdView.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_big_view_width);
                nornetroBigAdView.setImageURI(nornetroAdImageUrl);
            }
        }
        return this;
    }

    // Null-safe, and clears mDialog afterwards, so isShowing() then returns false.
    public void dismiss () {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    // Default handler for buttons not given their own callback: it closes the dialog first, then
    // notifies the listener.
    @Override
    public void onClick (View v) {
        dismiss();
        if (mOnDialogClickListener != null) {
            mOnDialogClickListener.onClick();
        }
    }

    // Hides the main and middle buttons only; button3 and the spacer gaps remain.
    public BaseDialog removeClickButton () {
        mButton.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
        return this;
    }

    // Appends the view and routes its clicks to the callback with this dialog; the dialog is not
    // dismissed automatically.
    public BaseDialog addContentButton (View view, OnAddContentViewClickListener onClickListener) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        myView.addView(view);
        return this;
    }

    // Appends a 15sp black, left-aligned line of plain text.
    public BaseDialog addContentText (String text) {
        TextView textView = new TextView(mContext);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(text);
        myView.addView(textView);
        return this;
    }

    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    public BaseDialog addContentView (View view) {
        myView.addView(view);
        return this;
    }


    // Appends an empty full-width 4dp spacer between content items.
    public BaseDialog addView () {
        View view = new View(mContext);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils
                .dip2px(mContext, 4)));
        myView.addView(view);
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    public BaseDialog addButton3 (String text, OnAddContentViewClickListener onClickListener) {
        mButton3.setVisibility(View.VISIBLE);
        mButton3.setText(text);
        mButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        return this;
    }

    // Same as addButton3, but for the middle button.
    public BaseDialog addButton2 (String text, OnAddContentViewClickListener onClickListener) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(text);
        mButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        return this;
    }

    // Relabels the main button and replaces its default handler; visibility is unchanged.
    public BaseDialog setButton (String text, OnAddContentViewClickListener onClickListener) {

        mButton.setText(text);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        return this;
    }

    // GONE also removes the button's width from the row, unlike INVISIBLE.
    public BaseDialog setButtonVisibility (boolean visibility) {

        if (visibility) {
            mButton.setVisibility(View.VISIBLE);
        } else {
            mButton.setVisibility(View.GONE);
        }

        return this;
    }

    public BaseDialog setButtonEnabled (boolean enabled) {

        mButton.setEnabled(enabled);
        return this;
    }

    // Hiding the title removes its whole 50dp row from the layout.
    public BaseDialog removeTtitle () {
        mTitle.setVisibility(View.GONE);
        return this;
    }

    // One flag controls both back-press cancel and outside-touch cancel.
    public BaseDialog setCancelable (boolean flag) {

        mDialog.setCancelable(flag);
        mDialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    // The listener runs when the dialog is cancelled by back press or an outside tap, not when
    // dismiss() is called.
    public BaseDialog setOnCancelListener (OnCancelListener onCancelListener) {

        mDialog.setOnCancelListener(onCancelListener);
        return this;
    }

    // Detected links become tappable through the auto-link mask and LinkMovementMethod; the text
    // is set as a plain String, so HTML tags are not interpreted.
    public BaseDialog addContentTextCanShowHtml (String text) {
        TextView textView = new TextView(mContext);
        textView.setAutoLinkMask(3);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(text);
        myView.addView(textView);
        return this;
    }


    // Adds a standard banner to the content area; the request is made later in show(), and the ad
    // is destroyed when the dialog is dismissed.
    public BaseDialog addAdView (String AdUnitId) {
        mAdView = new AdView(mContext);
        mAdView.setAdUnitId(AdUnitId);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed () {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad (int i) {
                // Load failures only log the error code; the empty banner stays in the layout.
                Log.e("AD", "==============================onAdFailedToLoad  " + i);
                super.onAdFailedToLoad(i);


            }

            @Override
            public void onAdLeftApplication () {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded () {
                Log.e("AD", "==============================onLoaded ");
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened () {
                super.onAdOpened();
            }
        });
        // Banner wraps its width and matches the parent height; show() later overwrites both with
        // dimension values.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.MATCH_PARENT);

        mAdView.setLayoutParams(lp);
        myView.addView(mAdView);
        // Replaces any earlier dismiss listener on this dialog; it runs for every dismissal route,
        // including button clicks and cancel.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss (DialogInterface dialog) {
                mAdView.destroy();
            }
        });
        return this;
    }

    // The image URL is only stored here and is loaded in show(). Without state 10, a click opens
    // HttpUrl only when it is non-empty and passes Helper.checkURL; otherwise the image has no
    // click action. nornetroAdImageUrl is shared with addNorneTroBigAdView, so the last call wins.
    public BaseDialog addNorneTroAdView (int showState, String ImageUrl, String HttpUrl) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root gets the content area's default layout params
        // when it is appended.
        View inflate = inflater.inflate(R.layout.nornetro_ad_view, null, false);

        nornetroAdView = inflate.findViewById(R.id.nornetro_ad_view);
        nornetroAdImageUrl = ImageUrl;
        // state 10 opens the upgrade page instead of the ad link
        if (showState == 10) {
            nornetroAdView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick (View view) {
                    mContext.startActivity(new Intent(mContext, UpGradeActivity.class));
                }
            });
        } else if (!TextUtils.isEmpty(HttpUrl)) {
            if (Helper.checkURL(HttpUrl)) {

                nornetroAdView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(HttpUrl);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        myView.addView(inflate);
        return this;
    }

    // nornetroSDCardVisible is used as the image URL and nornetroSDEntryDataPath as the click link. If
    // addNorneTroAdView was also called, show() sizes and loads only that one, never this view.
    public BaseDialog addNorneTroBigAdView (int adId, String nornetroSDCardVisible, String nornetroSDEntryDataPath) {
        // requireNonNull throws at once if the inflater service is unavailable, instead of failing
        // later on inflate.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View inflate = inflater.inflate(R.layout.nornetro_big_ad_view, null, false);
        nornetroBigAdView = inflate.findViewById(R.id.nornetro_big_ad_view);
        nornetroAdImageUrl = nornetroSDCardVisible;
        // With an empty link, or one Helper.checkURL rejects, the image is shown with no click
        // action.
        if (!TextUtils.isEmpty(nornetroSDEntryDataPath)) {
            if (Helper.checkURL(nornetroSDEntryDataPath)) {
                nornetroBigAdView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(nornetroSDEntryDataPath);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        myView.addView(inflate);
        return this;
    }

    // Also false after dismiss(), since mDialog has been cleared.
    public boolean isShowing () {
        return mDialog != null && mDialog.isShowing();
    }

    // Receives the clicked view and the dialog, so the callback can dismiss it or add to it.
    public interface OnAddContentViewClickListener {
        void onClick (View view, BaseDialog dialog);
    }

    // Called with no arguments after the dialog has already been dismissed.
    public interface OnDialogClickListener {
        void onClick ();
    }
}
