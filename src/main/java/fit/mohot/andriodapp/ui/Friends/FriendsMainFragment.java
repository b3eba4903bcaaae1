/*
 * Shows the signed-in user's header and a four-group expandable contact list, and routes taps,
 * long presses and the host's floating-button menu to dialogs, server requests and other screens.
 * The groups are real students, virtual students, coaches and buddies, at indexes 0 to 3. On each
 * onStart, renderUI fetches every relation from the server, rebuilds friendList and hands it to
 * FriendsListAdapter through setAdapter; later handlers read friendList by those group indexes.
 * Group open/closed state is kept in MainActivity.expandableType so it survives each adapter
 * reset. Server callbacks check that the activity is still alive before touching views, and most
 * request dialogs disable their button while a request runs.
 */
package fit.mohot.andriodapp.ui.Friends;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import fit.mohot.andriodapp.Adapter.FriendsListAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.KeyPreImeEditText;
import fit.mohot.andriodapp.View.NonScrollExpandableListView;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddFriendMainActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddNornetroCoachActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddStudentActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.LinkVSToUserActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.RecommandCoachToStudentActivity;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.PersonalInfoMainActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Must be hosted by MainActivity: the search field and the floating-button hook cast getActivity()
 * to it, and setAdapter and the group listeners use its static expandableType array.
 */
public class FriendsMainFragment extends Fragment {

    /**
     * Holds the four contact groups; its expand and collapse listeners copy each group's state
     * into MainActivity.expandableType.
     */
    private NonScrollExpandableListView userList_EV;
    private SimpleDraweeView user_icon;
    private TextView my_name_tv;
    private TextView open_id;
    /**
     * Its text drives the adapter filter, and its touch and back-key events hide and show the
     * host's floating button.
     */
    private KeyPreImeEditText search_et;
    /**
     * Acts as both search indicator and clear button: the icon changes with text length, and a
     * touch empties the field.
     */
    private ImageView search_et_clear_iv;
    /**
     * Null until the first getMyBuddy reply arrives; after that it is always four lists (0 real
     * students, 1 virtual students, 2 coaches, 3 buddies), replaced as a whole on each renderUI.
     */
    private List<List<UserData>> friendList;
    /**
     * Created once in initData with no data. setLinstener attaches its click listeners, so it must
     * exist before that call, and setAdapter reuses it with each new list.
     */
    private FriendsListAdapter mAdapter;


    public FriendsMainFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments.
     */
    public static FriendsMainFragment newInstance() {
        FriendsMainFragment fragment = new FriendsMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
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
        View view = inflater.inflate(R.layout.fragment_friends_main, container, false);
        // Order matters: views must be bound before initData writes open_id, and the adapter made
        // in initData must exist before setLinstener registers listeners on it.
        findViews(view);
        initData();
        setSystemServices();
        setLinstener();
        return view;
    }

    @Override
    public void onStart() {
        // Runs every time the fragment starts, so the list is fetched again after returning from
        // any screen opened here. queryDataBase has an empty body; the real load is renderUI's
        // server request, and the list only appears once that reply arrives.
        queryDataBase();
        renderUI();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /*
   將畫面上的物件，實體化出來
    */
    private void findViews(View view) {
        NestedScrollView scrollView = view.findViewById(R.id.nest_scrollview);
        // Stretches the scroll view's child to fill the viewport even when the list is short.
        scrollView.setFillViewport(true);
        user_icon = view.findViewById(R.id.user_icon);
        my_name_tv = view.findViewById(R.id.my_name_tv);
        open_id = view.findViewById(R.id.open_id);
        userList_EV = view.findViewById(R.id.userList_EV);
        search_et = view.findViewById(R.id.search_et);
        search_et_clear_iv = view.findViewById(R.id.search_et_clear_iv);

        // setNestedScrollingEnabled exists on View only from API 21, hence the version check; it
        // lets the list scroll together with the enclosing NestedScrollView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            userList_EV.setNestedScrollingEnabled(true);
        }
    }

    /*
    元件初始化
    */
    private void initData() {
        // TextUtils.isEmpty treats null and empty alike, so a user without a self-defined ID gets
        // no ID line at all rather than a blank formatted one.
        if(TextUtils.isEmpty(NorneTroApplication.getUserData().userDefineId)){
            open_id.setVisibility(View.GONE);
        }else{
            open_id.setVisibility(View.VISIBLE);
            open_id.setText(getString(R.string.ID_setString,NorneTroApplication.getUserData().userDefineId));
        }

        mAdapter = new FriendsListAdapter(getContext());

    }

    /**
     * Called only from renderUI's success path. The data is set before the adapter is attached,
     * and groups are expanded after that because expandGroup needs the adapter's groups to exist.
     * Groups flagged true in MainActivity.expandableType are reopened; for example, flags {true,
     * false, false, true} reopen real students and buddies.
     */
    private void setAdapter(){
        mAdapter.setDataList(friendList);
        userList_EV.setAdapter(mAdapter);
        for(int i=0; i<MainActivity.expandableType.length;i++) {
            if (MainActivity.expandableType[i]) {
                userList_EV.expandGroup(i);
            }
        }
    }

    private void setSystemServices() {}

    /**
     * Empty body; onStart still calls it before renderUI.
     */
    private void queryDataBase() {}


    /*
   各種監聽事件，按鈕，EditText...等等。。。
    */
    private void setLinstener(){
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the clear icon, and an empty field shows the search
                // icon.
                if(s.length()>0){
                    search_et_clear_iv.setImageResource(R.drawable.ic_highlight_off_black_24dp);
                }else{
                    search_et_clear_iv.setImageResource(R.drawable.ic_search_black_24dp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on the field's full current text after every edit, including the empty
                // string written by the clear icon.
                mAdapter.getFilter().filter(search_et.getText().toString());
            }
        });

        search_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ((MainActivity)getActivity()).setFriendActionButtonVisibility(false);
                // Returning false lets the touch continue, so the field's normal touch handling
                // still runs after the floating button is hidden.
                return false;
            }
        });

        // A back key press caught before the keyboard handles it restores the floating button
        // hidden by the touch listener above.
        search_et.setonKeyPreImeLitener(new KeyPreImeEditText.OnKeyPreImeLitener() {
            @Override
            public void onBackClick() {
                ((MainActivity)getActivity()).setFriendActionButtonVisibility(true);
            }
        });

        search_et_clear_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Setting empty text fires the TextWatcher again, so the icon goes back to search
                // and the filter receives an empty query.
                search_et.setText("");
                return false;
            }
        });

        mAdapter.setOnChildItemClickLitener(new FriendsListAdapter.OnChildItemClickLitener() {
            @Override
            public void onItemClick(View view, int parentPosition, int childPosition) {
                // Caps real plus virtual students by subscription tier: a SubType value of 0
                // allows 5, 1 allows 10, and 2 is unlimited; any other value leaves max at 0.
                int max = 0;
                switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()){
                    case 0:
                        max = 5;
                        break;
                    case 1:
                        max = 10;
                        break;
                    case 2:
                        max = Integer.MAX_VALUE;
                        break;
                }
                // Only the two student groups are capped, and any child index at or past max shows
                // the upgrade prompt. With max 5, childPosition 5 (the sixth student) prompts,
                // while childPosition 4 opens the card. Coach and buddy rows always open.
                if((parentPosition == 0 || parentPosition == 1) && childPosition > max - 1){
                    showStudentIsOverDialog(max);
                }else{
                    UserData userData = (UserData)mAdapter.getChild(parentPosition,childPosition);
                    Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                    // Virtual-student rows add IS_VS=true; every row passes its id as
                    // BUSINESS_CARD_ID.
                    if(parentPosition == 1){
                        intent.putExtra("IS_VS",true);
                    }
                    intent.putExtra("BUSINESS_CARD_ID",userData.id);
                    startActivity(intent);
                }
            }
        });

        mAdapter.setOnChildItemLongClickLitener(new FriendsListAdapter.OnChildItemLongClickLitener() {
            @Override
            public void onItemLongClick(View view, int parentPosition, int childPosition) {
                UserData userData = (UserData)mAdapter.getChild(parentPosition,childPosition);
                // A pending invite (wait == 1) is checked first, so it goes to the cancel dialog
                // whatever its group. Otherwise group 1 gets the virtual-student menu, group 3
                // gets buddy removal, and the remaining groups (0 and 2) get the role menu.
                if(userData.wait == 1){
                    showCancelDialog(parentPosition,childPosition);
                }else if(parentPosition == 1){//虛擬會員
                    showVirtualClickDialog(childPosition);
                }else if(parentPosition == 3){ //朋友
                    showDeleteDialog(parentPosition, childPosition,1);
                }else{
                    showClickDialog(parentPosition,childPosition);
                }
            }
        });

        // Records the open state so that setAdapter can reopen the group after the next reload.
        userList_EV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                MainActivity.expandableType[groupPosition] = true;
            }
        });

        // Clears the flag so that a collapsed group stays closed after the next reload.
        userList_EV.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                MainActivity.expandableType[groupPosition] = false;
            }
        });

        ((MainActivity)getActivity()).setOnFabItemClickLitener(new MainActivity.OnFabItemClickLitener() {
            // Floating-menu positions: 0 add friend, 1 add a real student, 2 create a virtual
            // student, 3 AddStudentActivity with USERTYPE 3, 4 add a coach.
            @Override
            public void onClick(View view,int position) {
                // Same tier cap as the child click: 5, 10 or unlimited, otherwise 0.
                int max = 0;
                switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()){
                    case 0:
                        max = 5;
                        break;
                    case 1:
                        max = 10;
                        break;
                    case 2:
                        max = Integer.MAX_VALUE;
                        break;
                }
                Intent intent = null;
                // Positions 1 to 3 read friendList, so they do nothing until the first server
                // reply has built it; positions 0 and 4 open their screens regardless.
                if(friendList == null && position >= 1 && position <= 3){
                    return;
                }
                switch (position){
                    case 0:
                        intent = new Intent(getActivity(), AddFriendMainActivity.class);
                        break;
                    case 1:
                        // Counts real and virtual students together. With max 10 and 7 + 3
                        // students, 10 <= 10, so the upgrade prompt shows and no screen opens.
                        if(max <= friendList.get(0).size() + friendList.get(1).size()){
                            showStudentIsOverDialog(max);
                        }else{
                            // Candidates are coaches and buddies, and anyone whose id also appears
                            // in the student group is dropped.
                            List<UserData> allFriend = new ArrayList<>();
                            allFriend.addAll(friendList.get(2));
                            allFriend.addAll(friendList.get(3));

                            // 排除已經是學員的人
                            for (Iterator<UserData> it = allFriend.iterator(); it.hasNext();) {
                                // Removal goes through the iterator so the list can shrink while
                                // it is being walked.
                                UserData userData = it.next();
                                if(friendList.get(0) != null) {
                                    for (UserData user : friendList.get(0)) {
                                        if(user.id.equals(userData.id)){
                                            it.remove();
                                        }
                                    }
                                }
                            }

                            intent = new Intent(getActivity(), AddStudentActivity.class);
                            // USERNOW passes the current real-plus-virtual student count, the
                            // candidate list travels as Gson JSON, and USERTYPE carries menu
                            // position 1.
                            intent.putExtra("USERNOW", friendList.get(0).size() + friendList.get(1).size());
                            intent.putExtra("USERDATA", (new Gson().toJson(allFriend)));
                            intent.putExtra("USERTYPE",position);
                        }
                        break;
                    case 2:
                        if(max <= friendList.get(0).size() + friendList.get(1).size()){
                            showStudentIsOverDialog(max);
                        }else{
                            // Inflated without a parent because it becomes dialog content;
                            // editView is final so the button callback can read it.
                            View addView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title_input, null);
                            final TextInputEditText editView = addView.findViewById(R.id.edit_et);
                            editView.setHint(getString(R.string.add_new_vs_et_hint));

                            new BaseDialog(getActivity())
                                    .setTitle(getString(R.string.add_new_vs)).addView()
                                    .addContentText(getString(R.string.add_new_vs_context)).addView().addView()
                                    .addContentView(addView).addView()
                                    .setButton(getString(R.string.create_id), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(final View v, final BaseDialog dialog) {
                                            // A blank name does nothing and leaves the dialog
                                            // open. The button is disabled while coachCreateVUser
                                            // runs, so a second tap cannot send a second request.
                                            // It is re-enabled once a reply arrives while the
                                            // fragment is still attached.
                                            if (!TextUtils.isEmpty(editView.getText())) {
                                                v.setEnabled(false);
                                                SendDataObject sendDataObject = new SendDataObject();
                                                sendDataObject.coachOwnerId = NorneTroApplication.getUserData().userId;
                                                sendDataObject.userName = editView.getText().toString().trim();
                                                DownloadTask.getInstance().coachCreateVUser(getActivity(), sendDataObject, new DownloadDataCallback() {
                                                    @Override
                                                    public void serverRequest_Callback(Object serverData) {
                                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                                            v.setEnabled(true);
                                                            if (serverData instanceof ResponseData) {
                                                                dialog.dismiss();
                                                                // On success the dialog closes and the new virtual
                                                                // user's profile opens, with the server-returned
                                                                // userId as OWNER_ID and IS_COACH and IS_VS set. On
                                                                // failure the dialog stays open and a server error
                                                                // is shown.
                                                                Intent intnet = new Intent(getActivity(), PersonalInfoMainActivity.class);
                                                                ResponseData responseData = (ResponseData)serverData;
                                                                intnet.putExtra("OWNER_ID",responseData.userId);
                                                                intnet.putExtra("IS_COACH",true);
                                                                intnet.putExtra("IS_VS",true);
                                                                startActivity(intnet);
                                                            } else {
                                                                Helper.showServerError(getActivity());
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }).show();
                        }
                        break;
                    case 3:
                        // Candidates are real students and buddies, minus anyone whose id is in
                        // the coach group. It uses the same id matching as position 1, but has no
                        // tier cap and sends no USERNOW.
                        List<UserData>  allFriend = new ArrayList<>();
                        allFriend.addAll(friendList.get(0));
                        allFriend.addAll(friendList.get(3));

                        for (Iterator<UserData> it = allFriend.iterator(); it.hasNext();) {
                            UserData userData = it.next();
                            if(friendList.get(2) != null) {
                                for (UserData user : friendList.get(2)) {
                                    if(user.id.equals(userData.id)){
                                        it.remove();
                                    }
                                }
                            }
                        }

                        intent = new Intent(getActivity(), AddStudentActivity.class);
                        intent.putExtra("USERDATA", (new Gson().toJson(allFriend)));
                        intent.putExtra("USERTYPE",position);
                        break;
                    case 4:
                        intent = new Intent(getActivity(), AddNornetroCoachActivity.class);
                        break;
                }
                // Branches that show a dialog instead (a full cap, or position 2) leave intent
                // null, so no screen starts.
                if(intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Formats the cap into the message, so max 5 appears as "5". The positive button opens
     * UpGradeActivity, and both buttons dismiss the dialog.
     */
    private void showStudentIsOverDialog(final int max){
        new BaseDialog(getActivity()).setTitle(getString(R.string.upgrade_dialog_title)).addContentText(getString(R.string.full_trainee_upgrade_dialog,Integer.toString(max))).addView()
                .setButton(getString(R.string.go_to_upgrade_activity), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog dialog) {
                        Intent intent = new Intent(getActivity(), UpGradeActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
            @Override
            public void onClick(View view, BaseDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Role menu for long-pressed real students (group 0) and coaches (group 2). The first button
     * removes the role through showDeleteDialog type 2, and the second removes the buddy relation
     * through type 1; real students also get an add-coach button above both.
     */
    private void showClickDialog(final int parentPosition, final int childPosition){
        // Only groups 0 and 2 set a label, matching the groups that reach this dialog.
        String btn1Str = "";
        switch (parentPosition){
            case 0:
                btn1Str = getString(R.string.remove, getString(R.string.student));
                break;
            case 2:
                btn1Str = getString(R.string.remove, getString(R.string.trainer));
                break;
        }
        Button btn1 = new Button(getActivity());
        Button btn2 = new Button(getActivity());
        btn1.setText(btn1Str);
        btn2.setText(getString(R.string.remove, getString(R.string.friends)));
        btn1.setTextColor(getResources().getColor(R.color.white));
        btn2.setTextColor(getResources().getColor(R.color.white));
        btn1.setBackgroundResource(R.drawable.remove_coach);
        btn2.setBackgroundResource(R.drawable.remove_buddy);
        btn1.setShadowLayer(0, 0, 0, 0);
        btn2.setShadowLayer(0, 0, 0, 0);

        final BaseDialog dialog = new BaseDialog(getActivity()).addView().addView();
        dialog.setTitle(getString(R.string.remove, ""));
        // For students, the title set just above is removed again and the add-coach button is
        // placed first.
        if(parentPosition == 0){//新增教練
            dialog.removeTtitle();
            Button coachBtn = new Button(getActivity());
            coachBtn.setBackgroundResource(R.drawable.add_cocah);
            coachBtn.setTextColor(getResources().getColor(R.color.white));
            coachBtn.setText(getString(R.string.add_coach));
            dialog.addContentView(coachBtn).addView().addView();
            coachBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Sends every real student, coach and buddy as JSON, plus the pressed student
                    // read from group 0 at the same child index as ADD_USER.
                    List<UserData>  allFriend = new ArrayList<>();
                    allFriend.addAll(friendList.get(0));
                    allFriend.addAll(friendList.get(2));
                    allFriend.addAll(friendList.get(3));

                    Intent intent = new Intent(getActivity(), RecommandCoachToStudentActivity.class);
                    intent.putExtra("USERDATA", (new Gson().toJson(allFriend)));
                    intent.putExtra("ADD_USER",(UserData)mAdapter.getChild(0,childPosition));
                    startActivity(intent);
                }
            });
        }
        dialog.removeClickButton();
        dialog.addContentView(btn1).addView().addView()
            .addContentView(btn2).addView().addView();

        // Each button dismisses the menu before opening the confirmation, so only one dialog is on
        // screen.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDeleteDialog(parentPosition, childPosition,2);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDeleteDialog(parentPosition, childPosition,1);
            }
        });

        dialog.show();
    }

    /**
     * Menu for a long-pressed virtual student (group 1). When waitVS == 1 the first button cancels
     * a link to a user; otherwise it starts a new link. The second button deletes the virtual
     * student after a checkbox confirmation.
     */
    private void showVirtualClickDialog(final int childPosition){
        final UserData userData = (UserData)mAdapter.getChild(1,childPosition);
        String btn1Str = userData.waitVS == 1 ? getString(R.string.cancel_link_to_user) : getString(R.string.link_to_user);
        Button btn1 = new Button(getActivity());
        Button btn2 = new Button(getActivity());
        btn1.setTextColor(getResources().getColor(R.color.white));
        btn2.setTextColor(getResources().getColor(R.color.white));
        btn1.setBackgroundResource(R.drawable.remove_coach);
        btn2.setBackgroundResource(R.drawable.remove_buddy);
        // State list animators exist only from API 21; clearing them removes the default pressed
        // elevation animation on these dynamically made buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn1.setStateListAnimator(null);
            btn2.setStateListAnimator(null);
        }
        btn1.setText(btn1Str);
        btn2.setText(getString(R.string.delete));

        final BaseDialog dialog = new BaseDialog(getActivity()).removeTtitle().removeClickButton().addView().addView()
                .addContentView(btn1).addView().addView()
                .addContentView(btn2).addView().addView().addView();


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Sends the virtual user's id and the coach's own userId. On success the adapter
                // resets that row through resetVSData and a toast is shown; any other reply shows
                // a server error.
                if(userData.waitVS == 1){//取消連結
                    SendDataObject sendDataObject = new SendDataObject();
                    sendDataObject.vOwnerId = userData.id;
                    sendDataObject.coachOwnerId = NorneTroApplication.getUserData().userId;
                    DownloadTask.getInstance().cancelMergeByCoach(getActivity(), sendDataObject, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object serverData) {
                            if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                if (serverData instanceof ResponseData) {
                                    mAdapter.resetVSData(childPosition);
                                    Helper.showToast(getActivity(),getString(R.string.disagree_invite));
                                } else {
                                    Helper.showServerError(getActivity());
                                }
                            }
                        }
                    });
                }else {
                    // Linking needs at least one buddy, because only group 3 is offered as link
                    // targets. The list goes out as JSON, with the virtual user itself as VS_USER.
                    if (friendList.get(3).size() < 1) {
                        Helper.showToast(getActivity(), getString(R.string.no_user_to_vs));
                    } else {
                        List<UserData> allFriend = new ArrayList<>();
                        allFriend.addAll(friendList.get(3));
                        Intent intent = new Intent(getActivity(), LinkVSToUserActivity.class);
                        intent.putExtra("USERDATA", (new Gson().toJson(allFriend)));
                        intent.putExtra("VS_USER", userData);
                        startActivity(intent);
                    }
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Delete confirmation: the OK button starts hidden and follows the checkbox, so it
                // can only be pressed while the box is ticked.
                TextView checkTv = new TextView(getActivity());
                TextView warningTv = new TextView(getActivity());
                final CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(getString(R.string.delete_checkbox));
                checkTv.setText(getString(R.string.delete_vs_name,((UserData)mAdapter.getChild(1,childPosition)).userName));
                warningTv.setText(getString(R.string.delete_vs_warn));
                final BaseDialog dialogAnother =new BaseDialog(getActivity())
                        .setTitle(getString(R.string.remove, ""))
                        .addContentView(checkTv).addView()
                        .addContentView(warningTv).addView()
                        .addContentView(checkBox)
                        .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View view, final BaseDialog mdialog) {
                                // The button is disabled while removeVStudent runs. Any reply
                                // received while attached closes the dialog, and only a success
                                // removes row childPosition from group 1 locally, without a full
                                // reload.
                                mdialog.setButtonEnabled(false);
                                SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.coachOwnerId = NorneTroApplication.getUserData().userId;
                                sendDataObject.vOwnerId = userData.id;
                                DownloadTask.getInstance().removeVStudent(getActivity(), sendDataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object serverData) {
                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                            mdialog.dismiss();
                                            if (serverData instanceof ResponseData) {
                                                mAdapter.removeItem(1,childPosition);
                                            } else {
                                                Helper.showServerError(getActivity());
                                            }
                                        }
                                    }
                                });

                            }
                        }).setButtonVisibility(false);


                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dialogAnother.setButtonVisibility(isChecked);
                    }
                });
                dialogAnother.show();
            }
        });

        dialog.show();
    }


    /**
     * Confirms removing a relation. Type 1 removes the buddy relation; type 2 removes the role,
     * with text naming student for group 0 and trainer otherwise. Type 2 comes only from
     * showClickDialog, which the long-press handler reaches for groups 0 and 2.
     */
    private void showDeleteDialog(final int parentPosition, final int childPosition, final int type){
        TextView checkTv = new TextView(getActivity());
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(getString(R.string.remove_confirm));

        String warning = "";
        if(type == 1){
            warning = getString(R.string.remove_buddy);
        }else{
            String postion = "";
            switch (parentPosition){
                case 0:
                    postion = getString(R.string.student);
                    break;
                default:
                    postion = getString(R.string.trainer);
                    break;
            }
            warning = getString(R.string.remove_and_add_to_buddy,postion);
        }

        checkTv.setText(warning);

        // The title is the contact's name. OK stays hidden until the checkbox below is ticked, and
        // cancel just dismisses.
        final BaseDialog dialog = new BaseDialog(getActivity())
                .setTitle(((UserData)mAdapter.getChild(parentPosition,childPosition)).userName).addView()
                .addContentView(checkTv).addView().addView()
                .addContentView(checkBox)
                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, final BaseDialog mdialog) {
                        mdialog.setButtonEnabled(false);
                        SendDataObject sendDataObject = new SendDataObject();
                        sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
                        // The row is read again at tap time, using the same group and child
                        // positions.
                        sendDataObject.otherOwnerId = ((UserData)mAdapter.getChild(parentPosition,childPosition)).id;
                        // Relation strings sent: type 1 gives "buddy"; type 2 gives "student" for
                        // group 0 or "coach" for group 2.
                        if(type == 1) {
                            sendDataObject.relation = "buddy";
                        }else{
                            if(parentPosition == 0){
                                sendDataObject.relation = "student";
                            }else if(parentPosition == 2){
                                sendDataObject.relation = "coach";
                            }
                        }
                        DownloadTask.getInstance().removeMyRelation(getActivity(), sendDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object serverData) {
                                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                    mdialog.dismiss();
                                    if (serverData instanceof ResponseData) {
                                        // Success reloads the whole list from the server rather
                                        // than editing the adapter in place.
                                        renderUI();
                                    } else {
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });

                    }
                }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog dialog) {
                        dialog.dismiss();
                    }
                }).setButtonVisibility(false);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog.setButtonVisibility(isChecked);
            }
        });
        dialog.show();
    }

    /**
     * Withdraws a pending invite (wait == 1). The message names the row's role for groups 0, 2 and
     * 3.
     */
    private void showCancelDialog(final int parentPosition, final int childPosition){
        TextView checkTv = new TextView(getActivity());
        String name = ((UserData)mAdapter.getChild(parentPosition,childPosition)).userName;
        switch (parentPosition){
            case 0:
                checkTv.setText(getString(R.string.cancel_invite_and_add_to_buddy,name,getString(R.string.student)));
                break;
            case 2:
                checkTv.setText(getString(R.string.cancel_invite_and_add_to_buddy,name,getString(R.string.trainer)));
                break;
            case 3:
                checkTv.setText(getString(R.string.cancel_invite_and_add_to_buddy,name,getString(R.string.friends)));
                break;
        }

        new BaseDialog(getActivity())
                .setTitle(getString(R.string.cancel_invite)).addView()
                .addContentView(checkTv).addView()
                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, final BaseDialog mdialog) {
                        mdialog.setButtonEnabled(false);
                        SendDataObject sendDataObject = new SendDataObject();
                        sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
                        sendDataObject.otherOwnerId = ((UserData)mAdapter.getChild(parentPosition,childPosition)).id;
                        // Request relations: group 3 gives "buddyRequest", group 0
                        // "studentRequest", and group 2 "coachRequest".
                        if(parentPosition==3){
                            sendDataObject.relation = "buddyRequest";
                        }else if(parentPosition==0){
                            sendDataObject.relation = "studentRequest";
                        }else if(parentPosition==2){
                            sendDataObject.relation = "coachRequest";
                        }
                        DownloadTask.getInstance().removeMyRelation(getActivity(), sendDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object serverData) {
                                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                    mdialog.dismiss();
                                    if (serverData instanceof ResponseData) {
                                        // On success a withdrawn buddy invite removes its row. For
                                        // students or coaches, the row's wait flag is cleared and
                                        // addToBuddyItem is called with its position, so the
                                        // adapter updates locally without a reload.
                                        if(parentPosition== 3) {
                                            mAdapter.removeItem(parentPosition, childPosition);
                                        }else{
                                            ((UserData)mAdapter.getChild(parentPosition,childPosition)).wait = 0;
                                            mAdapter.addToBuddyItem(parentPosition,childPosition);
                                        }
                                    } else {
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
            @Override
            public void onClick(View view, BaseDialog dialog) {
                dialog.dismiss();
            }
        }).show();

    }

    /*
    ＵＩ的更新，會在多處呼叫。
     */
    private void renderUI(){
        // Fills the header from the application's cached user data, then requests all relations
        // for this user. Called from onStart and after a successful removal in showDeleteDialog.
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
        user_icon.setImageURI(NorneTroApplication.getUserData().imageUrl);
        my_name_tv.setText(NorneTroApplication.getUserData().userName);

        DownloadTask.getInstance().getMyBuddy(getActivity(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object serverData) {
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    // Rebuilt as four empty groups before the reply is checked. After a failed
                    // request it is therefore non-null and empty: floating-menu positions 1 to 3
                    // then work on empty lists, while the adapter keeps its previous data because
                    // setAdapter is skipped.
                    friendList = new ArrayList<>();
                    friendList.add(new ArrayList<UserData>());
                    friendList.add(new ArrayList<UserData>());
                    friendList.add(new ArrayList<UserData>());
                    friendList.add(new ArrayList<UserData>());
                    if(serverData instanceof ResponseData) {
                        ResponseData responseData = (ResponseData)serverData;
                        // This fill order sets the group indexes that the rest of the class relies
                        // on.
                        friendList.get(0).addAll(responseData.allMyRStudent);
                        friendList.get(1).addAll(responseData.allMyVStudent);
                        friendList.get(2).addAll(responseData.allMyCoach);
                        friendList.get(3).addAll(responseData.allMyBuddy);

                        setAdapter();
                    } else {
                        Helper.showServerError(getActivity().getApplicationContext());
                    }
                }
            }});
    }

}
