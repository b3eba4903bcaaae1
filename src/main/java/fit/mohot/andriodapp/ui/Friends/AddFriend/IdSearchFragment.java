/*
 * Lets the user look up another user by an entered ID and show the first match as a card. From the
 * card, the user can send a friend request, or a trainer request when type is nonzero, with an
 * optional greeting. The search button sends the trimmed text to the server, and its callback
 * fills the card through showUserData, which also records the shown user's id for the invite and
 * profile taps. The fields data and invited outlive the views, so onResume redraws the card and
 * the sent state whenever the view is rebuilt. Each server callback first checks that the fragment
 * is still attached before touching any view.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import fj.edittextcount.lib.FJEditTextCount;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.List;

public class IdSearchFragment extends Fragment implements View.OnClickListener {

    private EditText search_et;
    private ImageView search_button;

    private SimpleDraweeView user_image;
    private TextView user_name_tv;
    private Button invite_bt;
    private LinearLayout friend_ll;
    private TextView no_search_data_tv;

    /**
     * addUserID is the id of the user on the card, read by the profile and invite taps; old_url is
     * the image URL last shown, kept so it can be evicted from the image cache when another user
     * replaces it.
     */
    private String addUserID,old_url;
    /**
     * Set only after a request succeeds and cleared by each new search; onResume reads it to keep
     * the invite button disabled.
     */
    private boolean invited;
    /**
     * The user currently on the card, or null before any match and while a new search is running.
     */
    private UserData data;

    /**
     * Public no-argument constructor used when the framework recreates the fragment; type then
     * stays 0 unless a saved value is restored.
     */
    public IdSearchFragment(){

    }

    /**
     * Chooses the request kind: 0 sends a friend request, any other value a trainer request, and
     * it also picks the dialog title.
     */
    @AutoRestore
    int type = 0;

    public IdSearchFragment(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_id_search,container,false);
        findViews(view);
        setLinstener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView builds new views each time, so the card is refilled from the kept user;
        // showUserData resets the button to its invite state, which is why the invited check is
        // applied after it.
        if(data != null){
            showUserData(data);
            if(invited){
                invite_bt.setText(getString(R.string.invited_by_id));
                invite_bt.setEnabled(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void findViews(View view){
        search_et = view.findViewById(R.id.search_et);
        search_button = view.findViewById(R.id.search_button);

        user_image = view.findViewById(R.id.user_image);
        user_name_tv = view.findViewById(R.id.user_name_tv);
        invite_bt = view.findViewById(R.id.invite_bt);
        friend_ll = view.findViewById(R.id.friend_ll);
        no_search_data_tv = view.findViewById(R.id.no_search_data_tv);
    }

    private void setLinstener(){
        invite_bt.setOnClickListener(this);
        search_button.setOnClickListener(this);
        user_image.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Opens the profile of the user on the card, using the id stored by showUserData.
            case R.id.user_image:
                Intent i = new Intent(getActivity(), BusinessCardActivity.class);
                i.putExtra("BUSINESS_CARD_ID", addUserID);
                startActivity(i);
                break;

            case R.id.search_button:
                if(TextUtils.isEmpty(search_et.getText()))
                    return;

                // Forgets the previous match and its sent state before asking again, so onResume
                // cannot redraw a stale card while the request runs.
                data = null;
                invited = false;
                SendDataObject send = new SendDataObject();
                send.ownerId = NorneTroApplication.getUserData().userId;
                send.searchString = search_et.getText().toString().trim();
                send.mode = "defineId";
                // Stays disabled until the callback runs, so a second tap cannot start a parallel
                // search; each result path below enables it again.
                search_button.setEnabled(false);

                DownloadTask.getInstance().findBuddy(getActivity(), send, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {

                        // The reply can arrive after the user has left; views and getString are
                        // not usable then, so the result is dropped.
                        if(getActivity() == null || getActivity().isDestroyed() || !isAdded())
                            return;

                        if(result instanceof ResponseData){
                            ResponseData response = (ResponseData)result;
                            List<UserData> mlist = response.userList;
                            // Only the first match is shown; with no match the card is hidden and
                            // a toast tells the user.
                            if(mlist.size() > 0){
                                showUserData(mlist.get(0));
                            }else{
                                friend_ll.setVisibility(View.GONE);
                                Helper.showToast(getActivity(), getString(R.string.search_no_data));
                            }
                            search_button.setEnabled(true);
                        }else{
                            Helper.showServerError(getActivity());
                            search_button.setEnabled(true);
                        }
                    }
                });

                break;

            case R.id.invite_bt:

                FJEditTextCount fjEditTextCount = new FJEditTextCount(getActivity());
                View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.input_ui_layout, null, false);
                // Each tap inflates a new input view, and the send handler below reads the text
                // from this instance.
                FJEditTextCount inputEdit = (FJEditTextCount)v2.findViewById(R.id.fjEdit);

                // Prefill the input with the last saved greeting message
                if(Helper.getSayHiString() != null)
                    inputEdit.setText(Helper.getSayHiString());
                // The title follows type, matching the request kind chosen in the send handler.
                final BaseDialog dialog = new BaseDialog(getActivity());
                if(type == 0)
                    dialog.setTitle(getString(R.string.add_new_friend));
                else
                    dialog.setTitle(getString(R.string.add_new_trainer));
                dialog.addContentView(v2)
                        .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View view, BaseDialog dialog) {
                                dialog.dismiss();
                                // Stays disabled after a successful invite, showing the invited
                                // text. Only a failure or a new search enables it again.
                                invite_bt.setEnabled(false);
                                SendDataObject send = new SendDataObject();
                                send.myOwnerId = NorneTroApplication.getUserData().userId;

                                // A message is attached only when text is present; it is stored
                                // trimmed for the next prefill, while the untrimmed text is what
                                // gets sent.
                                if(!TextUtils.isEmpty(inputEdit.getText())){
                                    send.userMessage = inputEdit.getText();
                                    Helper.saveSayHiString(inputEdit.getText().trim());
                                }

                                // Friend requests put the shown id in buddyOwnerId and call
                                // requestAsBuddy; trainer requests put it in coachOwnerId and call
                                // requestAsCoach. Both callbacks handle the reply the same way.
                                if(type == 0){
                                    send.buddyOwnerId = addUserID;
                                    DownloadTask.getInstance().requestAsBuddy(getActivity(), send, new DownloadDataCallback() {
                                        @Override
                                        public void serverRequest_Callback(Object result) {
                                            if(getActivity() == null || getActivity().isDestroyed() || !isAdded())
                                                return;

                                            // On success the button keeps its disabled state and
                                            // shows the sent text; on failure it is enabled again
                                            // so the user can retry.
                                            if(result instanceof ResponseData){
                                                invited = true;
                                                invite_bt.setText(getString(R.string.invited_by_id));
                                            }else{
                                                invite_bt.setEnabled(true);
                                                Helper.showServerError(getActivity());
                                            }
                                        }
                                    });
                                }else{
                                    send.coachOwnerId = addUserID;
                                    DownloadTask.getInstance().requestAsCoach(getActivity(), send, new DownloadDataCallback() {
                                        @Override
                                        public void serverRequest_Callback(Object result) {
                                            if(getActivity() == null || getActivity().isDestroyed() || !isAdded())
                                                return;

                                            if(result instanceof ResponseData){
                                                invited = true;
                                                invite_bt.setText(getString(R.string.invited_by_id));
                                            }else{
                                                invite_bt.setEnabled(true);
                                                Helper.showServerError(getActivity());
                                            }
                                        }
                                    });
                                }


                            }
                        }).show();
                break;
        }
    }

    private void showUserData(UserData mUserData){
        this.data = mUserData;
        // Removes the earlier user's picture from Fresco's cache before loading the new one, so a
        // later use of that URL fetches it again.
        if(old_url != null)
            Fresco.getImagePipeline().evictFromCache(Uri.parse(old_url));
        addUserID = mUserData.id;
        old_url = mUserData.imageUrl;
        friend_ll.setVisibility(View.VISIBLE);
        user_image.setImageURI(mUserData.imageUrl);
        user_name_tv.setText(mUserData.userName);
        // Each new card starts with an enabled invite button; onResume overrides this afterwards
        // when a request was already sent.
        invite_bt.setText(getString(R.string.invite));
        invite_bt.setEnabled(true);
    }
}
