/*
 * Renders a feed of finished work sheets. Each row shows either the owner or, for "AD" rows, the
 * sponsor, plus an optional shared image with a like button and up to seven avatars of users who
 * liked it. onCreateViewHolder looks up every child view once, and onBindViewHolder fills those
 * cached views from the WorkSheet at that position. Pressing like sends a request through
 * DownloadTask; when its callback fires, it changes the same WorkSheet held in mDatas and updates
 * the bound holder directly, without a rebind. Click listeners are attached only while binding, so
 * they must be registered before rows are bound.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.ShowTitleImageViewActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class LatesFinishHistoryAdapter extends RecyclerView.Adapter<LatesFinishHistoryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<WorkSheet> mDatas;
    private Context context;
    /**
     * Checked together with onItemClickLitener before row clicks are wired; it starts true and
     * nothing in this class changes it.
     */
    private boolean enable = true;
    private OnItemClickLitener onItemClickLitener;
    private OnShareClickLitener mOnShareClickLitener;
    private OnCopyClickLitener  mOnCopyClickLitener;
    private OnItemLikeListClickLitener onItemClickLikeListLitener;
    public LatesFinishHistoryAdapter(Context context, List<WorkSheet> mDatas ) {

        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, but onBindViewHolder still indexes mDatas directly.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself, while the parent's
        // layout params still apply.
        View view = mInflater.inflate(R.layout.item_lates_finish_history, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.list_item = view.findViewById(R.id.list_item);
        viewHolder.like_iv =  view.findViewById(R.id.like_iv);
        viewHolder.like_ll =  view.findViewById(R.id.like_ll);

        viewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        viewHolder.like_tv = (TextView) view.findViewById(R.id.like_tv);
        viewHolder.title_tv = (TextView) view.findViewById(R.id.title_tv);
        viewHolder.imageView = view.findViewById(R.id.imageView);
        viewHolder.imageView_rl = view.findViewById(R.id.imageView_rl);
        viewHolder.title_image = view.findViewById(R.id.title_image);

        viewHolder.addLikeUserLL = view.findViewById(R.id.addLikeUserLL);
        // The seven lu_ slots are the fixed avatar positions for likers, in list order, with lu_1
        // taking the first liker.
        viewHolder.lu_1 = view.findViewById(R.id.lu_1);
        viewHolder.lu_2 = view.findViewById(R.id.lu_2);
        viewHolder.lu_3 = view.findViewById(R.id.lu_3);
        viewHolder.lu_4 = view.findViewById(R.id.lu_4);
        viewHolder.lu_5 = view.findViewById(R.id.lu_5);
        viewHolder.lu_6 = view.findViewById(R.id.lu_6);
        viewHolder.lu_7 = view.findViewById(R.id.lu_7);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The click handlers below capture data and position as they are at bind time.
        final WorkSheet data =mDatas.get(position);

        // A non-empty shareImageUrl is what shows the image, the like row and the avatar row;
        // without it, all three are hidden in the else branch.
        if(!TextUtils.isEmpty(data.shareImageUrl)){
            viewHolder.title_image.setVisibility(View.VISIBLE);
            viewHolder.like_ll.setVisibility(View.VISIBLE);
            viewHolder.addLikeUserLL.setVisibility(View.VISIBLE);

            viewHolder.title_image.setImageURI(data.shareImageUrl);

            // A zero count shows only the label; a count of 3 shows the label, a space and 3.
            if(data.tumbUpCount != 0){

                viewHolder.like_tv.setText(context.getString(R.string.like_bt)+ " "+data.tumbUpCount);
            }else {
                viewHolder.like_tv.setText(context.getString(R.string.like_bt));
            }
            viewHolder.like_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request carries the signed-in user's id and this work sheet's id;
                    // nothing on screen changes until the callback runs.
                    final SendDataObject sendDataObject = new SendDataObject();
                    sendDataObject.ownerId = NorneTroApplication.getUserData().id;
                    sendDataObject.wsId = data.id;
                    DownloadTask.getInstance().addWSTU(context,sendDataObject,new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object obj) {
                            // The callback updates the model in place, adding one to the count,
                            // the id list and the user list, so later binds of this row show the
                            // like without reloading.
                            data.tumbUpCount++;
                            UserData userData = new UserData();
                            userData.id = NorneTroApplication.getUserData().id;
                            userData.userName = NorneTroApplication.getUserData().userName;
                            userData.userTitle = NorneTroApplication.getUserData().userTitle;
                            userData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                            data.tumbUpUserIds.add(userData.id);
                            data.tumbUpUserData.add(userData);
                            // Only the slot matching the new list size is filled, e.g. a list
                            // grown to 3 puts the avatar in lu_3; beyond seven likers no avatar is
                            // drawn, but the count still rises.
                            if(data.tumbUpUserData.size() <=7) {
                                viewHolder.addLikeUserLL.setVisibility(View.VISIBLE);
                                switch (data.tumbUpUserData.size()){
                                    case 1:
                                        viewHolder.lu_1.setImageURI(userData.imageUrl);
                                        break;
                                    case 2:
                                        viewHolder.lu_2.setImageURI(userData.imageUrl);
                                        break;
                                    case 3:
                                        viewHolder.lu_3.setImageURI(userData.imageUrl);
                                        break;
                                    case 4:
                                        viewHolder.lu_4.setImageURI(userData.imageUrl);
                                        break;
                                    case 5:
                                        viewHolder.lu_5.setImageURI(userData.imageUrl);
                                        break;
                                    case 6:
                                        viewHolder.lu_6.setImageURI(userData.imageUrl);
                                        break;
                                    case 7:
                                        viewHolder.lu_7.setImageURI(userData.imageUrl);
                                        break;

                                }

                            }
                            // Disabling the row and showing the filled heart matches what binding
                            // shows when the user's id is already in tumbUpUserIds.
                            viewHolder.like_ll.setEnabled(false);
                            viewHolder.like_iv.setImageResource(R.drawable.heart);
                            viewHolder.like_tv.setText(context.getString(R.string.like_bt)+ " "+
                                    data.tumbUpCount);
                        }
                    });

                }
            });

            // The liked-list handler is attached only if the listener was registered before
            // binding; allLikeUserSize comes from the id list, not from the user list.
            if(onItemClickLikeListLitener != null ){
                viewHolder.addLikeUserLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickLikeListLitener.onItemLikeListClick(position, data.id, data.tumbUpUserData,data.tumbUpUserIds.size());
                    }
                });
            }

            if(data.tumbUpUserIds != null && data.tumbUpUserIds.size() > 0 ){
                viewHolder.addLikeUserLL.setVisibility(View.VISIBLE);
                // Whether the current user's id is in the list decides the heart: filled and
                // disabled when already liked, empty and clickable otherwise.
                if(data.tumbUpUserIds.contains(NorneTroApplication.getUserData().id)){

                    viewHolder.like_iv.setImageResource(R.drawable.heart);
                    viewHolder.like_ll.setEnabled(false);
                }else {
                    viewHolder.like_iv.setImageResource(R.drawable.heart_e);
                    viewHolder.like_ll.setEnabled(true);
                }


                // All seven slots are reset first because holders are reused; otherwise a row with
                // two likers could keep avatars 3 to 7 from an earlier row.
                viewHolder.lu_1.setImageURI("");
                viewHolder.lu_2.setImageURI("");
                viewHolder.lu_3.setImageURI("");
                viewHolder.lu_4.setImageURI("");
                viewHolder.lu_5.setImageURI("");
                viewHolder.lu_6.setImageURI("");
                viewHolder.lu_7.setImageURI("");

                List<UserData> tumbUpUserDataList = data.tumbUpUserData;
                // The loop reads tumbUpUserData while the guard above checks tumbUpUserIds, so
                // both lists are expected to grow together. Indices past 6 match no case, so with
                // 9 likers only the first seven are drawn.
                for (int i=0;i< data.tumbUpUserData.size(); i++){

                    switch (i+1){
                        case 1:
                            viewHolder.lu_1.setImageURI(tumbUpUserDataList.get(i).imageUrl);
                            break;
                        case 2:
                            viewHolder.lu_2.setImageURI(tumbUpUserDataList.get(i).imageUrl);
                            break;
                        case 3:
                            viewHolder.lu_3.setImageURI(tumbUpUserDataList.get(i).imageUrl);
                            break;
                        case 4:
                            viewHolder.lu_4.setImageURI(tumbUpUserDataList.get(i).imageUrl);
                            break;
                        case 5:
                            viewHolder.lu_5.setImageURI(tumbUpUserDataList.get(i).imageUrl);
                            break;
                        case 6:
                            viewHolder.lu_6.setImageURI(tumbUpUserDataList.get(i).imageUrl);
                            break;
                        case 7:
                            viewHolder.lu_7.setImageURI(tumbUpUserDataList.get(i).imageUrl);
                            break;

                    }

                }
            }else {
                // With no likes yet, the heart is empty and clickable and the avatar row is
                // hidden.
                viewHolder.like_iv.setImageResource(R.drawable.heart_e);
                viewHolder.like_ll.setEnabled(true);
                viewHolder.addLikeUserLL.setVisibility(View.GONE);
            }


        }else {
            viewHolder.title_image.setVisibility(View.GONE);
            viewHolder.like_ll.setVisibility(View.GONE);
            viewHolder.addLikeUserLL.setVisibility(View.GONE);
        }

        // AD rows hide the like and avatar rows even when a share image made them visible above;
        // the title image itself stays as set. equals is called on workSheetType, so it must be
        // non-null.
        if(data.workSheetType.equals("AD") ){ // AD

            viewHolder.like_ll.setVisibility(View.GONE);
            viewHolder.addLikeUserLL.setVisibility(View.GONE);

            viewHolder.name_tv.setText(data.sponsor.sponsorName);
            viewHolder.imageView.setImageURI(data.sponsor.sponsorImgUrl);
            viewHolder.title_tv.setText(data.sponsor.sponsorText);

            // In AD rows both the header area and the title image report an item click, where
            // owner rows instead open the image viewer from the title image.
            if (onItemClickLitener != null && enable) {
                viewHolder.imageView_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mDatas.get(position) is read at click time, so it returns whatever sits
                        // at that index then, which is data unless the list changed after binding.
                        onItemClickLitener.onItemClick(position, mDatas.get(position) );
                    }
                });

                viewHolder.title_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickLitener.onItemClick(position, mDatas.get(position) );
                    }
                });

            }

        }else {
            viewHolder.name_tv.setText(data.ownerData.userName);
            viewHolder.imageView.setImageURI(data.ownerData.imageUrl);
            // Multiplying modifyDTUTC by 1000L makes the product a long; Helper formats it as
            // elapsed time inside the latest_finished_context string.
            viewHolder.title_tv.setText( context.getString(R.string.latest_finished_context,Helper.getFormatAgoTime(data.modifyDTUTC*1000L)));

            if (onItemClickLitener != null && enable) {
                viewHolder.imageView_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickLitener.onItemClick(position, mDatas.get(position) );

                    }
                });
            }

            // Visibility was set by the shareImageUrl check above, so the viewer is wired only for
            // rows that have an image.
            if ( viewHolder.title_image.getVisibility() == View.VISIBLE){
                viewHolder.title_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent showTitleImageIntent = new Intent(context, ShowTitleImageViewActivity.class);
                        // The viewer activity receives the image address under the key "URL".
                        showTitleImageIntent.putExtra("URL", data.shareImageUrl);
                        context.startActivity(showTitleImageIntent);

                    }
                });
            }

        }



    }





    /**
     * Fields are assigned in onCreateViewHolder rather than in this constructor, so a holder is
     * only usable once that method has filled it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View  like_ll, list_item, imageView_rl; // Item 合體

        TextView name_tv, title_tv ,like_tv;
        SimpleDraweeView imageView, title_image,lu_1,lu_2,lu_3,lu_4,lu_5,lu_6,lu_7;
        ImageView  like_iv;
        LinearLayout addLikeUserLL;
        public ViewHolder(View view) {
            super(view);

        }
    }



    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }
    public void setOnItemLikeListClickLitener(OnItemLikeListClickLitener onItemClickLikeListLitener) {
        this.onItemClickLikeListLitener = onItemClickLikeListLitener;
    }

    public  interface  OnItemClickLitener{
        void onItemClick(int position, WorkSheet data);
    }
    public  interface  OnItemLikeListClickLitener{
        /**
         * addLikeUserLL here is the liker list, and allLikeUserSize is the size of the liker id
         * list.
         */
        void onItemLikeListClick(int position,String wsId,List<UserData> addLikeUserLL,int allLikeUserSize);
    }
    /**
     * Replaces the list reference and announces a full change.
     */
    public void setData(List<WorkSheet> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }
    public void addData(List<WorkSheet> datas) {
        // Appends in place to the current list, so that list must be non-null and mutable. Because
        // the adapter holds the caller's list, that list grows too, and every row is rebound
        // rather than only the new range.
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public  interface  OnShareClickLitener{
        void onItemClick(int position, WorkSheet data);
    }
    public  interface  OnCopyClickLitener{
        void onCopyClick(int position, WorkSheet data);
    }
    public void setOnShareClickLitener(OnShareClickLitener onItemClickLitener) {
        this.mOnShareClickLitener = onItemClickLitener;
    }
    public void setOnCopyClickLitener(OnCopyClickLitener onItemClickLitener) {
        this.mOnCopyClickLitener = onItemClickLitener;
    }

}
