/*
 * Runs the profile tab. It shows the signed-in user's activity counts, level, plan, app version
 * and guest-book badge, and routes taps to the related screens. onCreateView binds the views
 * first, then starts an asynchronous stats request whose callback fills the counters and level and
 * writes the fetched wsOwn back into the shared NorneTroApplication user record. renderUI reads
 * that same record on every resume for the avatar, name and plan label. A single click listener
 * branches on view id, and gates the report and template screens on plan, wsOwn and purchases,
 * showing an upgrade dialog instead. The language spinner maps its zero-based position to Helper's
 * one-based language type.
 */
package fit.mohot.andriodapp.ui.MyData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.LevelData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.Login.LoginRegisterActivity;
import fit.mohot.andriodapp.ui.MyData.Setting.SettingMainActivity;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.GuestBook.GuestBookActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.PersonalInfoMainActivity;
import fit.mohot.andriodapp.ui.Report.ReportMainActivity;
import fit.mohot.andriodapp.ui.Template.TemplateActivity;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyMath;

import java.util.Objects;

/**
 * Profile tab: shows the signed-in user's stats, level and plan from
 * NorneTroApplication.getUserData(), and opens the related screens through one shared click listener.
 */
public class MyDataMainFragment extends Fragment {
    //設定View
    private SimpleDraweeView user_icon;
    /**
     * Text views filled from two sources: the counters, ID and guest-book badge come from the
     * stats callback in initData, while the name and plan label come from renderUI on each resume.
     */
    private TextView name_tv, my_p_curriculum_number_TV, curriculum_number_TV, student_number_TV, id_TV, versionName_TV, payType_TV,guest_book_count_tv;
    private TextView bill_history_tv;
    /**
     * Rows used only as click targets, so they are held as plain View; upgrade_tv is cast to
     * TextView in renderUI, so its layout element must be a TextView or a subclass.
     */
    private View edit_tv, finish_history_tv, goto_body_weight_bt, report_tv, goto_body_condition_bt,
            upgrade_tv, setting_tv, logout_tv, about_tv, template_tv, qr_code_tv, search_fb_friend_tv;
    /**
     * Divider shown together with id_TV, and only when the server returns a user-defined ID.
     */
    private View line1;
    private View guest_book_rl;
    /**
     * Positions are zero-based while the language type from Helper is one-based; findViews and the
     * selection listener both apply the offset of one.
     */
    private AppCompatSpinner lang_spinner;
    private TextView lv_tv;
    /**
     * Level progress bar; its max and progress come from the LevelData that MyMath computes from
     * the fetched counts.
     */
    private NumberProgressBar number_progress_bar;
    int fakeInt=0;

    public static MyDataMainFragment newInstance() {
        return new MyDataMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_data_main, container, false);
        // findViews must run first: initData and setLinstener dereference the fields it assigns,
        // and would throw NullPointerException on unset views.
        findViews(view);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();
        return view;
    }

    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        fakeInt=0;
        // Re-reads the shared user record on every resume, so name, avatar and plan label pick up
        // changes other screens made to it while this one was paused.
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @SuppressLint("SetTextI18n")
    private void findViews(View view) {
        user_icon = view.findViewById(R.id.user_icon);
        name_tv = view.findViewById(R.id.name_tv);
        edit_tv = view.findViewById(R.id.edit_tv);
        finish_history_tv = view.findViewById(R.id.finish_history_tv);
        goto_body_weight_bt = view.findViewById(R.id.goto_body_weight_bt);
        report_tv = view.findViewById(R.id.report_tv);
        goto_body_condition_bt = view.findViewById(R.id.goto_body_condition_bt);
        upgrade_tv = view.findViewById(R.id.upgrade_tv);
        setting_tv = view.findViewById(R.id.setting_tv);
        logout_tv = view.findViewById(R.id.logout_tv);
        my_p_curriculum_number_TV = view.findViewById(R.id.my_p_curriculum_number_TV);
        curriculum_number_TV = view.findViewById(R.id.curriculum_number_TV);
        student_number_TV = view.findViewById(R.id.student_number_TV);
        line1 = view.findViewById(R.id.line1);
        id_TV = view.findViewById(R.id.id_TV);
        versionName_TV = view.findViewById(R.id.versionName_TV);
        payType_TV = view.findViewById(R.id.payType_TV);
        about_tv = view.findViewById(R.id.about_tv);
        guest_book_rl = view.findViewById(R.id.guest_book_rl);
        guest_book_count_tv = view.findViewById(R.id.guest_book_count_tv);
        template_tv = view.findViewById(R.id.template_tv);
        qr_code_tv = view.findViewById(R.id.qr_code_tv);
        lang_spinner = view.findViewById(R.id.lang_spinner);
        search_fb_friend_tv = view.findViewById(R.id.search_fb_friend_tv);
        bill_history_tv=view.findViewById(R.id.bill_history_tv);
        lv_tv=view.findViewById(R.id.lv_tv);
        number_progress_bar=view.findViewById(R.id.number_progress_bar);
        // With no openId, the friend-search row and its divider are hidden; its click listener is
        // still registered later but cannot fire while the row is GONE.
        if (TextUtils.isEmpty(NorneTroApplication.getUserData().openId)){
            search_fb_friend_tv.setVisibility(View.GONE);
            view.findViewById(R.id.search_fb_friend_tv_line).setVisibility(View.GONE);
        }

        // Objects.requireNonNull throws if the fragment has no host activity; here it runs inside
        // onCreateView, where one is attached.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(Objects.requireNonNull(getActivity()),
                R.array.language, R.layout.language_spinner_layout);
        lang_spinner.setAdapter(adapter);
        // The language array order must match the types: type 1 selects position 0, type 2 selects
        // position 1, and so on.
        lang_spinner.setSelection(Helper.getFAKELanguageType() - 1);

    }

    private void queryDataBase() {

    }

    private void setSystemServices() {

    }

    @SuppressLint("SetTextI18n")
    private void initData() {

        try {
            // Flags 0 asks only for basic package info; if the lookup fails, the stack trace is
            // printed and the version text keeps its layout default.
            PackageInfo packageInfo = Objects.requireNonNull(getActivity()).getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName_TV.setText(getString(R.string.versionName, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Requests stats for the current user, with the same userId passed for both user
        // arguments; a ResponseData result fills the screen and anything else shows the
        // server-error message.
        DownloadTask.getInstance().getUserStat(getActivity(), NorneTroApplication.getUserData().userId, NorneTroApplication.getUserData().userId, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object o) {
                if (o instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) o;
                    my_p_curriculum_number_TV.setText(Integer.toString(responseData.wsOwn));
                    curriculum_number_TV.setText(Integer.toString(responseData.wsCoach));
                    student_number_TV.setText(Integer.toString(responseData.stCount));
                    // Takes the shared user record, updates its wsOwn, and stores it back with
                    // setUserData; the report gate in mClickListener reads this value later.
                    ResponseData responseData1=NorneTroApplication.getUserData();
                    // Both branches leave the cached wsOwn equal to the fetched one, e.g. a
                    // fetched 5 stores 5 and a fetched 0 stores 0.
                    if (responseData.wsOwn!=0){
                        responseData1.wsOwn = responseData.wsOwn;
                    }else {
                        responseData1.wsOwn =0;
                    }
                    // The level is derived from the own and coached counts together; e.g. a
                    // LevelData with lv 3, ex 40 and maxEx 100 shows "LV.3" and a bar at 40 of
                    // 100.
                    LevelData levelData= MyMath.getInstance().getLevelData(responseData.wsOwn,responseData.wsCoach);
                    lv_tv.setText("LV."+Integer.toString(levelData.lv));
                    number_progress_bar.setMax(levelData.maxEx);
                    number_progress_bar.setProgress(levelData.ex);
                    NorneTroApplication.setUserData(responseData1);
                    // The ID row is only ever made visible here, never hidden, so without a
                    // user-defined ID it keeps whatever visibility the layout gives it.
                    if (!TextUtils.isEmpty(responseData.userData.userDefineId)) {
                        line1.setVisibility(View.VISIBLE);
                        id_TV.setVisibility(View.VISIBLE);
                        id_TV.setText("ID:" + responseData.userData.userDefineId);
                    }
                    // Any non-zero commentState shows the guest-book badge and zero hides it;
                    // opening the guest book also hides it locally until the next stats result.
                    if (responseData.userData.commentState!=0){
                        guest_book_count_tv.setVisibility(View.VISIBLE);
                    }else {
                        guest_book_count_tv.setVisibility(View.GONE);
                    }

                } else {
                    Helper.showServerError(getActivity());
                }
            }
        });
    }


    private void setLinstener() {
        // All tappable rows share mClickListener, which tells them apart by view id.
        user_icon.setOnClickListener(mClickListener);
        name_tv.setOnClickListener(mClickListener);
        edit_tv.setOnClickListener(mClickListener);
        finish_history_tv.setOnClickListener(mClickListener);
        goto_body_weight_bt.setOnClickListener(mClickListener);
        report_tv.setOnClickListener(mClickListener);
        goto_body_condition_bt.setOnClickListener(mClickListener);
        upgrade_tv.setOnClickListener(mClickListener);
        setting_tv.setOnClickListener(mClickListener);
        logout_tv.setOnClickListener(mClickListener);
        about_tv.setOnClickListener(mClickListener);
        guest_book_rl.setOnClickListener(mClickListener);
        goto_body_weight_bt.setOnClickListener(mClickListener);
        goto_body_condition_bt.setOnClickListener(mClickListener);
        template_tv.setOnClickListener(mClickListener);
        search_fb_friend_tv.setOnClickListener(mClickListener);
        bill_history_tv.setOnClickListener(mClickListener);
        qr_code_tv.setOnClickListener(mClickListener);

        lang_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                       // Position 0 maps to language type 1, so picking
                                                       // position 2 requests type 3.
                                                       int result = position + 1;
                                                       // Skipping an equal value means the initial
                                                       // setSelection from findViews, or re-picking the
                                                       // active language, does not trigger a reset.
                                                       if (result != Helper.getFAKELanguageType()) {
                                                           Helper.resetLanguage(getActivity(), result);
                                                       }
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> parent) {

                                                   }
                                               }
        );

    }



    @SuppressLint("SetTextI18n")
    private void renderUI() {
        // Reads the shared record on each call, so it reflects the latest setUserData, including
        // the one made by the stats callback.
        user_icon.setImageURI(NorneTroApplication.getUserData().imageUrl);
        name_tv.setText(NorneTroApplication.getUserData().userName);
        // The stored subType is mapped through SubType to an int; 0, 1 and 2 each pick a plan
        // label, and any other value leaves payType_TV unchanged.
        switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()) {
            case 0:
                // Plan 0 users whose purchase string contains "Report" get the pay_type_3 label; a
                // null purchase string counts as no purchase.
                if (NorneTroApplication.getUserData().userPurchase!=null&&NorneTroApplication.getUserData().userPurchase.contains("Report")){
                    payType_TV.setText(getString(R.string.payType, getString(R.string.pay_type_3)));
                }else {
                    payType_TV.setText(getString(R.string.payType, getString(R.string.pay_type_0)));
                }
                break;
            case 1:
                payType_TV.setText(getString(R.string.payType, getString(R.string.pay_type_1)));
                break;
            case 2:
                payType_TV.setText(getString(R.string.payType, getString(R.string.pay_type_2)));
                ((TextView) upgrade_tv).setText(getString(R.string.is_coach_cant_up));
                break;
        }


    }

    private void setAdapter() {
    }

    private void saveData() {
    }

    private void releaseObject() {
    }

    /**
     * Single handler for every tappable row: each case starts an activity, logs out, or shows an
     * upgrade dialog in place of a gated screen.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.upgrade_tv:
                    intent = new Intent(getActivity(), UpGradeActivity.class);
                    startActivity(intent);
                    break;

                case R.id.report_tv:
                 // The report is gated for plan 0 users with fewer than 8 own items and no
                 // "Report" purchase. E.g. wsOwn 5 shows the dialog with a remaining count of 3,
                 // while wsOwn 8 or more, plan 1 or 2, or a Report purchase opens
                 // ReportMainActivity.
                 if ((NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue())==0&&NorneTroApplication.getUserData().wsOwn<8&&(NorneTroApplication.getUserData().userPurchase==null||!NorneTroApplication.getUserData().userPurchase.contains("Report"))){
                     BaseDialog baseDialog  = new BaseDialog(getActivity())
                             .setTitle(getString(R.string.upgrade_dialog_title))
                             .addContentText(getString(R.string.up_text_by_my_report,Integer.toString(8-NorneTroApplication.getUserData().wsOwn)) + "\n\n" +
                                     getString(R.string.upgrade_dialog_report))
                             .addView()
                             .setButton(getString(R.string.go_to_upgrade_activity), new BaseDialog.OnAddContentViewClickListener() {
                                 @Override
                                 public void onClick(View v, BaseDialog baseDialog) {
                                     Intent intent = new Intent(getActivity(), UpGradeActivity.class);
                                     startActivity(intent);
                                     baseDialog.dismiss();
                                 }
                             })
                             .addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                 @Override
                                 public void onClick(View v, BaseDialog baseDialog) {
                                     baseDialog.dismiss();
                                 }
                             });
                     // The sponsor ad for the "report" slot is added only when one exists and its
                     // sponsorName differs from the excluded value in the check; the dialog is
                     // shown either way.
                     Sponsor sponsor=Helper.getADData(getActivity(),"report");
                     if (sponsor!=null&&!sponsor.sponsorName.equals("BICFP")) {
                         baseDialog.addView().addNorneTroAdView(sponsor.status,sponsor.sponsorImgUrl,sponsor.sponsorUrl);
                     }
                         baseDialog.show();


                 }else {
                     intent = new Intent(getActivity(), ReportMainActivity.class);
                     // The report screen receives userId under OWNER_ID, the same key and field
                     // used by the edit and template cases.
                     intent.putExtra("OWNER_ID", NorneTroApplication.getUserData().userId);
                     startActivity(intent);
                 }


                    break;
                case R.id.template_tv:
                    // Templates open for plan 2, or when Helper.GodMode() is true, and only when
                    // getLanguageType() returns 1; this is a different Helper getter from the one
                    // the spinner uses. Any other case shows the upgrade dialog.
                    if ((Helper.GodMode()||NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()==2)&&Helper.getLanguageType()==1){
                        intent = new Intent(getActivity(), TemplateActivity.class);
                        intent.putExtra("OWNER_ID", NorneTroApplication.getUserData().userId);
                        startActivity(intent);
                    }else {
                        new BaseDialog(getActivity())
                                .setTitle(getString(R.string.upgrade_dialog_title))
                                .addContentText(getString(R.string.up_text_by_my_report3))
                                .addView()
                                .setButton(getString(R.string.go_to_upgrade_activity), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog baseDialog) {
                                        Intent intent = new Intent(getActivity(), UpGradeActivity.class);
                                        startActivity(intent);
                                        baseDialog.dismiss();
                                    }
                                })
                                .addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog baseDialog) {
                                        baseDialog.dismiss();
                                    }
                                }).show();
                    }
                    break;
                case R.id.goto_body_weight_bt:
                    intent = new Intent(getActivity(), PersonalInfoMainActivity.class);
                    // This case passes the record's id field under OWNER_ID, while edit, report
                    // and template pass userId under the same key.
                    intent.putExtra("OWNER_ID", NorneTroApplication.getUserData().id);
                    intent.putExtra("IS_COACH", false);
                    intent.putExtra("GO_TO_WEIGHT", true);
                    startActivity(intent);
                    break;
                case R.id.goto_body_condition_bt:
                    intent = new Intent(getActivity(), PersonalInfoMainActivity.class);
                    intent.putExtra("OWNER_ID", NorneTroApplication.getUserData().id);
                    intent.putExtra("IS_COACH", false);
                    intent.putExtra("IS_VS", false);
                    // The IS_VS and GO_TO_CONDITION extras separate this entry into
                    // PersonalInfoMainActivity from the weight entry above, which sets
                    // GO_TO_WEIGHT instead.
                    intent.putExtra("GO_TO_CONDITION", view.getId() == R.id.goto_body_condition_bt);
                    startActivity(intent);
                    break;
                case R.id.guest_book_rl:
                    intent = new Intent(getActivity(), GuestBookActivity.class);

                    // Builds a minimal owner with only image, name and an id taken from userId,
                    // and passes it as OWNER_DATA rather than the full shared record.
                    UserData ownerData = new UserData();
                    ownerData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                    ownerData.id = NorneTroApplication.getUserData().userId;
                    ownerData.userName = NorneTroApplication.getUserData().userName;

                    // The badge is hidden before leaving, so returning from the guest book does
                    // not show it again until a stats result sets a non-zero commentState.
                    guest_book_count_tv.setVisibility(View.GONE);
                    intent.putExtra("OWNER_DATA", ownerData);
                    startActivity(intent);
                    break;
                case R.id.about_tv:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", getString(R.string.aboutURL));
                    startActivity(intent);
                    break;
                case R.id.logout_tv:
                    // Clears the session before starting the login screen, and finishes the host
                    // activity so Back does not return to this tab.
                    Helper.logout();
                    startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                    getActivity().finish();
                    break;
                case R.id.setting_tv:
                    startActivity(new Intent(getActivity(), SettingMainActivity.class));
                    break;
                case R.id.edit_tv:
                    intent = new Intent(getActivity(), PersonalInfoMainActivity.class);
                    intent.putExtra("OWNER_ID", NorneTroApplication.getUserData().userId);
                    intent.putExtra("IS_COACH", false);
                    startActivity(intent);
                    break;
                case R.id.search_fb_friend_tv:
                    intent = new Intent(getActivity(), FindFBFriendActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bill_history_tv:
                    intent = new Intent(getActivity(), BillHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.finish_history_tv:
                    intent = new Intent(getActivity(), FinishHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.qr_code_tv:
                    intent = new Intent(getActivity(), MemberCardActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

}
