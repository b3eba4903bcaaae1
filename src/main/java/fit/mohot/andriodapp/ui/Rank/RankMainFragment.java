/*
 * Shows the user's ranking screen. A single server request fills overall, boy and girl
 * leaderboards by weight and by calories. A radio group chooses between the weight list, the
 * calorie list and a finished-worksheet list that is fetched on first use. onCreateView finds the
 * views, starts the rank download and then installs the radio listener. The type field, changed
 * from outside through setType, decides which of the three list pairs showW and showC point at,
 * and both the download callback and setType rebuild the adapter from those two fields.
 */
package fit.mohot.andriodapp.ui.Rank;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.Adapter.LatesFinishHistoryAdapter;
import fit.mohot.andriodapp.Adapter.RankAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.RankData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.io.Serializable;
import java.util.List;

public class RankMainFragment extends Fragment {

    /**
     * Selects the leaderboard subset: 0 uses the overall lists, 1 the boy lists and 2 the girl
     * lists; any other value leaves showW and showC as they were.
     */
    private int type=0;

    private RadioGroup radioGroup;
    private RecyclerView rank_list;
    private RankAdapter rankAdapter;

    /**
     * The weight and calorie lists currently shown; they point at one of the pairs below rather
     * than holding copies, so the row appended to byW or byCal appears here too.
     */
    private List<RankData> showW;
    private List<RankData> showC;
    /**
     * Filled straight from the rank response; the four gender lists get their rank fields
     * rewritten once on arrival.
     */
    private List<RankData> byW;
    private List<RankData> byCal;
    private List<RankData> byWeightBoy;
    private List<RankData> byCalBoy;
    private List<RankData> byWeightGirl;
    private List<RankData> byCalGirl;
    /**
     * Null until the finished tab is first opened; after a successful load it is reused without
     * another request.
     */
    private List<WorkSheet> lastWorkSheetList;

    public RankMainFragment() {
        // Required empty public constructor
    }

    public static RankMainFragment newInstance() {
        RankMainFragment fragment = new RankMainFragment();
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
        // findViews runs first because the download callback and the radio listener both use
        // radioGroup and rank_list.
        View view = inflater.inflate(R.layout.fragment_rank_main, container, false);
        findViews(view);
        initData();
        setLinstener();
        return view;
    }

    private void findViews(View view){
        radioGroup=view.findViewById(R.id.radioGroup);
        rank_list=view.findViewById(R.id.rank_list);
        MyLinearLayoutManager linearLayoutManager=new MyLinearLayoutManager(getActivity().getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rank_list.setLayoutManager(linearLayoutManager);
    }

    private void initData(){
        SendDataObject sendDataObject=new SendDataObject();
        sendDataObject.weekNumber=52;
        sendDataObject.year=9999;
        sendDataObject.ownerId= NorneTroApplication.getUserData().userId;
        DownloadTask.getInstance().getRankUserWeeklyWorkData(getActivity().getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object respondData) {
                // The response can arrive after the fragment has left its activity, so the
                // callback stops before touching views once the activity is gone or destroyed, or
                // the fragment is no longer added.
                if(getActivity()==null || getActivity().isDestroyed() || !isAdded())
                    return;
                if(respondData instanceof ResponseData) {
                //check server response
                    byCal = ((ResponseData) respondData).byCal;
                    byW = ((ResponseData) respondData).byWeight;
                    byWeightBoy = ((ResponseData) respondData).byWeightBoy;
                    byWeightGirl = ((ResponseData) respondData).byWeightGirl;
                    byCalBoy = ((ResponseData) respondData).byCalBoy;
                    byCalGirl = ((ResponseData) respondData).byCalGirl;

                    // Copies each gender-specific rank into the general rank1 or rank2 field, so
                    // the general fields hold the value for that list: an entry with rank1 40 and
                    // rank1B 12 ends up with rank1 12 in byWeightBoy.
                    for (RankData rankData : byWeightBoy) {
                        rankData.rank1=rankData.rank1B;
                    }

                    for (RankData rankData : byCalBoy) {
                        rankData.rank2=rankData.rank2B;
                    }

                    for (RankData rankData : byWeightGirl) {
                        rankData.rank1=rankData.rank1G;
                    }

                    for (RankData rankData : byCalGirl) {
                        rankData.rank2=rankData.rank2G;
                    }



                    RankData rankByWeight = ((ResponseData) respondData).myRankByWeight;
                    RankData rankByCal = ((ResponseData) respondData).myRankByCal;

                    // append the user's own rank when it falls outside the returned list
                    if (rankByWeight != null && rankByWeight.rank1 > byW.size()) {
                        // Adding at index size() appends. If byW holds 50 entries and the user's
                        // rank1 is 73, the user's row becomes entry 51, after the top 50. Only the
                        // overall lists get this extra row.
                        byW.add(byW.size(), rankByWeight);
                    }
                    if (rankByCal != null && rankByCal.rank2 > byCal.size()) {
                        byCal.add(byCal.size(), rankByCal);
                    }

                    switch (type) {
                        case 0:
                            showW = byW;
                            showC = byCal;
                            break;
                        case 1:
                            showW = byWeightBoy;
                            showC = byCalBoy;
                            break;
                        case 2:
                            showW = byWeightGirl;
                            showC = byCalGirl;
                            break;
                    }

                    // With neither rank button checked, the finished list is shown from
                    // lastWorkSheetList as it stands. Otherwise the checked button picks the
                    // calorie list or the weight list.
                    if ((radioGroup.getCheckedRadioButtonId() != R.id.byc_rb) && (radioGroup.getCheckedRadioButtonId() != R.id.byw_rb)) {
                        setWorkSheetAdapter();
                    } else {
                        if (radioGroup.getCheckedRadioButtonId() == R.id.byc_rb)
                            setAdapter(false);
                        else
                            setAdapter(true);
                    }


                }else{
                    Helper.showServerError(getActivity());
                }
            }
        });
    }

    /**
     * Builds a fresh RankAdapter over showW when isWeight is true, otherwise over showC. Row taps
     * open the user's curriculum list and avatar taps open the business card.
     */
    private void setAdapter(boolean isWeight){

        // Also reached from setType and the radio listener, so it repeats the lifecycle check
        // before using getActivity.
        if(getActivity()==null || getActivity().isDestroyed() || !isAdded())
            return;
        if(isWeight)
            rankAdapter=new RankAdapter(getActivity(),showW,isWeight);
        else
            rankAdapter=new RankAdapter(getActivity(),showC,isWeight);

        rankAdapter.setOnItemClickLitener(new RankAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position,RankData rankData) {
                Intent intent=new Intent(getActivity(),UserCurriculumListActivity.class);
                // The whole RankData travels as an extra; UserCurriculumListActivity reads it back
                // under OWNER_DATA and depends on it.
                intent.putExtra("OWNER_DATA",rankData);
                startActivity(intent);
            }
        });

        rankAdapter.setOnItemImageViewClickLitener(new RankAdapter.OnItemImageViewClickLitener() {
            @Override
            public void onItemClick(int position, RankData rankData) {
                Intent intent=new Intent(getActivity(),BusinessCardActivity.class);
                intent.putExtra("BUSINESS_CARD_ID",rankData.userData.id);
                startActivity(intent);
            }
        });

        rank_list.setAdapter(null);
        rank_list.setAdapter(rankAdapter);
    }

    /**
     * Shows lastWorkSheetList through LatesFinishHistoryAdapter, with row taps and like-list taps
     * each opening their own screen.
     */
    private void setWorkSheetAdapter(){
        if(getActivity()==null || getActivity().isDestroyed() || !isAdded())
            return;

        LatesFinishHistoryAdapter latesFinishHistoryAdapter=new LatesFinishHistoryAdapter(getActivity(),lastWorkSheetList);
        latesFinishHistoryAdapter.setOnItemClickLitener(new LatesFinishHistoryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position, WorkSheet worksheetData) {

                // Only AD worksheets whose sponsor URL passes Helper.checkURL open through an
                // external ACTION_VIEW. Any other row, including an ad with a rejected URL, opens
                // the owner's business card.
                if(worksheetData.workSheetType.equals("AD")
                        && Helper.checkURL(worksheetData.sponsor.sponsorUrl)){
                    Intent intent= new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(worksheetData.sponsor.sponsorUrl));
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(),BusinessCardActivity.class);
                    intent.putExtra("BUSINESS_CARD_ID",worksheetData.ownerId);
                    startActivity(intent);
                }
            }

        });

        latesFinishHistoryAdapter.setOnItemLikeListClickLitener(new LatesFinishHistoryAdapter.OnItemLikeListClickLitener() {
            @Override
            public void onItemLikeListClick(int position,String id, List<UserData> userDataW, int likeSize) {
                Intent intent=new Intent(getActivity(),LikeListActivity.class);
                // The cast selects the Serializable overload of putExtra, so the list handed over
                // must be a serializable implementation at runtime.
                intent.putExtra("USERDATA_LIST",(Serializable)userDataW);
                intent.putExtra("USERDATA_SIZE",likeSize);
                intent.putExtra("USERDATA_WORKSHEET_ID",id);
                startActivity(intent);
            }
        });

        rank_list.setAdapter(null);
        rank_list.setAdapter(latesFinishHistoryAdapter);
    }

    private void setLinstener(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.byc_rb:
                        setAdapter(false);
                        break;
                    case R.id.byw_rb:
                        setAdapter(true);
                        break;
                    case R.id.finished_rb:

                        // On the first visit the list is emptied while the finished worksheets
                        // download, and setWorkSheetAdapter then runs from the callback with its
                        // own lifecycle check. Later visits reuse the cached list.
                        if(lastWorkSheetList==null){
                            rank_list.setAdapter(null);
                            SendDataObject sendDataObject = new SendDataObject();
                            sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
                            DownloadTask.getInstance().getLatestFinishedWSUserWithAD(getActivity(), sendDataObject, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object respondData) {
                                    if (respondData instanceof ResponseData) {
                                        //check server response
                                        lastWorkSheetList = ((ResponseData) respondData).workSheets;
                                        setWorkSheetAdapter();
                                    } else {
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            });

                        }else{
                            setWorkSheetAdapter();
                        }



                        break;
                }
            }
        });
    }

    /**
     * Switches between the overall, boy and girl leaderboards. A repeat of the current type does
     * nothing. A call made before the first rank adapter exists also returns early and does not
     * store the type.
     */
    public void setType(int type){

        if(this.type==type)
            return;
        if(rankAdapter==null)
            return;
        this.type=type;
        switch (type) {
            case 0:
                showW = byW;
                showC = byCal;
                break;
            case 1:
                showW = byWeightBoy;
                showC = byCalBoy;
                break;
            case 2:
                showW = byWeightGirl;
                showC = byCalGirl;
                break;
        }

            // The finished tab does not depend on type, so only a checked rank tab is rebuilt; the
            // new lists appear when a rank tab is next chosen.
            if ((radioGroup.getCheckedRadioButtonId() == R.id.byc_rb) || (radioGroup.getCheckedRadioButtonId() == R.id.byw_rb)) {
                setAdapter((radioGroup.getCheckedRadioButtonId() == R.id.byw_rb));
            }

    }

}
