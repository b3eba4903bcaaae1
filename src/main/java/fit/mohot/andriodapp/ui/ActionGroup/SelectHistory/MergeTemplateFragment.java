/*
 * Lists worksheet templates fetched from the server for one template source, lets the user preview
 * a template's action groups, and merges the chosen one into the worksheet carried in
 * curriculumData. The type id given to newInstance picks the request mode. The search box runs
 * keyword searches, and while it has focus the list shows tags of past keywords kept in Realm with
 * hit counts. Realm is opened in onStart and closed in onDestroy, and every Realm access happens
 * between those two calls. The first fetch runs in onResume, after onCreateView has bound the
 * views and built the list adapter. A successful merge posts the updated data on EventBus and
 * finishes the host activity.
 */
package fit.mohot.andriodapp.ui.ActionGroup.SelectHistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fit.mohot.andriodapp.Adapter.TagKeyWordAdapter;
import fit.mohot.andriodapp.Adapter.TemplateListAdapter;
import fit.mohot.andriodapp.Adapter.TemplateShowAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.KeyPreImeEditText;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.TempWordData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import io.github.prototypez.savestate.core.annotation.AutoRestore;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**合併課堂的fragment*/
public class MergeTemplateFragment extends Fragment {

    /**
     * Worksheet that a chosen template is merged into; its workSheet id and owner go into the
     * merge request, and its workSheet is replaced by the merged result.
     */
    @AutoRestore
    CurriculumData curriculumData;
    private KeyPreImeEditText search_et;
    private ImageView search_et_clear_iv;
    private TextView no_data;
    private RecyclerView curriculum_context_rv;
    private SwipeRefreshLayout swipe_ll;

    /**
     * Latest search result from getWorkSheet, which is also handed to the list adapter.
     */
    @AutoRestore
    List<WorkSheet> workSheetList;

    /**
     * Created the first time a template preview dialog opens and reused afterwards with new data;
     * while it is still null, every onResume fetches the list again.
     */
    private TemplateShowAdapter templateShowAdapter;
    private TemplateListAdapter templateListAdapter;

    private ProgressDialog progressDialog;

    /**
     * Template source set by the host: 0 maps to mode myown, 1 to mycopy and 2 to offical. Type 0
     * also marks the adapter as showing the user's own templates, and type 2 adds a sponsor view
     * to the preview dialog.
     */
    private int tempType = 0;

    /**
     * Holds stored search keywords; usable only between onStart and onDestroy.
     */
    private Realm realm;


    /**
     * Packs the worksheet and type id into the arguments bundle, whose keys must match the ones
     * read back in onCreate, so a recreated fragment gets the same values through the empty
     * constructor.
     */
    public static MergeTemplateFragment newInstance(CurriculumData curriculumData,int typeId) {

        MergeTemplateFragment fragment = new MergeTemplateFragment();

        Bundle args = new Bundle();
        args.putSerializable("CURRICULUM_DATA", curriculumData);
        args.putInt("TYPEID", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    public MergeTemplateFragment() {
        // Required empty public constructor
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
        // getArguments is dereferenced directly, so the fragment has to be built through
        // newInstance; a missing TYPEID reads as 0.
        curriculumData = (CurriculumData)getArguments().getSerializable("CURRICULUM_DATA");
        tempType = getArguments().getInt("TYPEID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_merge_template, container, false);

        // Views must be bound before initData and the listeners use them, and the list adapter
        // built in initData must exist before onResume's first fetch calls setCoachsData on it.
        findViews(view);
        initData();
        setLinstener();

        return view;
    }

    @Override
    public void onStart() {
        // Opens a Realm only when there is none or the previous one was closed, so repeated start
        // and stop cycles do not open extra instances.
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();
        super.onStart();
    }

    @Override
    public void onResume() {

        // The fetch is skipped once templateShowAdapter exists, so coming back after a preview
        // keeps the list already on screen.
        renderUI();
        super.onResume();
    }


    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed so it does not outlive the fragment, and then the Realm
        // opened in onStart is closed.
        dismissProgressDialog();
        if (realm != null)
            realm.close();
        super.onDestroy();
    }

    private void findViews(View view) {
        search_et         = (KeyPreImeEditText)view.findViewById(R.id.search_et);
        search_et_clear_iv= (ImageView)view.findViewById(R.id.search_et_clear_iv);
        no_data           = (TextView)view.findViewById(R.id.no_data);
        curriculum_context_rv = (RecyclerView)view.findViewById(R.id.curriculum_context_rv);
        swipe_ll          = (SwipeRefreshLayout)view.findViewById(R.id.swipe_ll);
        // Pull-to-refresh is turned off; the layout is used only for the spinner that getWorkSheet
        // starts and stops.
        swipe_ll.setEnabled(false);
    }

    private void initData() {
        MyLinearLayoutManager llManager = new MyLinearLayoutManager(getActivity().getApplicationContext());
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        curriculum_context_rv.setLayoutManager(llManager);

        // The boolean tells the adapter whether the rows are the user's own templates, which is
        // true only for type 0.
        templateListAdapter = new TemplateListAdapter(getActivity(),(tempType==0)?true:false);
    }

    private void setLinstener() {
        // Tapping this icon runs a search with the trimmed text, or an unfiltered fetch when the
        // box is empty or holds only spaces.
        search_et_clear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_data.setVisibility(View.GONE);

                if (TextUtils.isEmpty(search_et.getText().toString().trim()))
                    getWorkSheet(null);
                else
                    getWorkSheet(search_et.getText().toString().trim());

            }
        });



        // Focus swaps the one RecyclerView between keyword tags while the box is focused and the
        // template list once focus leaves.
        search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    setKeyWord();
                }else {

                    if (templateListAdapter != null)
                        curriculum_context_rv.setAdapter(templateListAdapter);
                }
            }
        });
    }

    private void renderUI() {
        if (templateShowAdapter == null)
            getWorkSheet(search_et.getText().toString().trim());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches templates for the current type and an optional keyword and shows them in the list.
     * The adapter is detached and the spinner started first, so old rows disappear while the
     * request runs. A null or empty keyword sends no keyword field.
     */
    private void getWorkSheet(String keyWord) {
        curriculum_context_rv.setAdapter(null);
        swipe_ll.setRefreshing(true);

        SendDataObject so = new SendDataObject();
        so.ownerId = NorneTroApplication.getUserData().userId;
        // A type other than 0, 1 or 2 leaves mode unset.
        switch (tempType){
            case 0:
                so.mode = "myown";
                break;
            case 1:
                so.mode = "mycopy";
                break;
            case 2:
                so.mode = "offical";
                break;
        }

        if (!TextUtils.isEmpty(keyWord))
            so.keyword = keyWord;

        DownloadTask.getInstance().getMyWorkSheetTemplate(getActivity().getApplicationContext(), so, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object object) {
                // The spinner stops whatever the outcome of the request.
                swipe_ll.setRefreshing(false);
                // Anything that is not a ResponseData, null included, is reported as a server
                // error.
                if (object != null && object instanceof ResponseData){
                    workSheetList = ((ResponseData)object).workSheets;
                    templateListAdapter.setCoachsData(((ResponseData)object).coachs);
                    if (workSheetList.size() > 0){

                        // Keyword counts are recorded only for searches that returned at least one
                        // template, and only while the Realm is open.
                        if (!TextUtils.isEmpty(so.keyword) && !realm.isClosed()){
                            realm.beginTransaction();
                            // Spaces and full-width commas become commas before the split, and
                            // empty pieces from doubled separators are skipped below. For example,
                            // "squat lunge" becomes "squat,lunge" and gives two words: an existing
                            // squat record at point 3 moves to 4, and a new lunge record starts at
                            // 1.
                            so.keyword = so.keyword.replace(" ", ",").replace("，",",");
                            String[] s = so.keyword.split(",");
                            for (String str : s){
                                if (TextUtils.isEmpty(str))
                                    continue;
                                RealmResults<TempWordData> results = realm.where(TempWordData.class).equalTo("tempName",str).findAll();
                                if (results.size() != 0){
                                    results.get(0).setPoint(results.get(0).getPoint() + 1);
                                }else {
                                    TempWordData TW = realm.createObject(TempWordData.class);
                                    TW.setName(str);
                                    TW.setPoint(1);
                                }
                            }
                            // Every increment and insert from this search is committed in one
                            // transaction.
                            realm.commitTransaction();
                        }

                        no_data.setVisibility(View.GONE);
                        templateListAdapter.setIsMyOwn((tempType==0)?true:false);
                        templateListAdapter.setAdapterData(workSheetList);
                        // The click handler is set again on each fetch; a tapped row opens the
                        // preview for that worksheet.
                        templateListAdapter.setOnItemClickLitener(new TemplateListAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position, Object data) {
                                copyCurriculum((WorkSheet)data);
                            }
                        });

                        curriculum_context_rv.setAdapter(templateListAdapter);

                    } else {
                        // An empty result clears the list and shows the no-data label.
                        curriculum_context_rv.setAdapter(null);
                        no_data.setVisibility(View.VISIBLE);
                    }

                } else {
                    Helper.showServerError(getActivity());
                }
            }
        });
    }

    /**
     * Loads the full template, previews its action groups in a dialog and, on confirm, asks the
     * server to merge it into curriculumData's worksheet. Any earlier progress dialog is dismissed
     * and dropped first, so the field refers to one dialog at a time.
     */
    private void copyCurriculum(final WorkSheet workSheet) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled, so it stays until the detail callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.send_data));
        progressDialog.show();
        DownloadTask.getInstance().getWorkSheetDetail(getActivity().getApplication(), workSheet.id,new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object object) {
                dismissProgressDialog();
                if (object instanceof ResponseData){
                    // Only the first worksheet of the response is used.
                    WorkSheet ws = ((ResponseData)object).workSheets.get(0);

                    if (ws.actionGroups != null && ws.actionGroups.size() > 0){
                        View contentView = getLayoutInflater().inflate(R.layout.dialog_template_show_context, null, false);
                        RecyclerView rl = (RecyclerView)contentView.findViewById(R.id.rl);
                        MyLinearLayoutManager llManager = new MyLinearLayoutManager(getActivity().getApplicationContext());
                        llManager.setOrientation(LinearLayoutManager.VERTICAL);
                        if (templateShowAdapter == null)
                            templateShowAdapter = new TemplateShowAdapter(getActivity(), ws.actionGroups);
                        else
                            templateShowAdapter.setData(ws.actionGroups);
                        rl.setAdapter(templateShowAdapter);
                        rl.setLayoutManager(llManager);

                        BaseDialog dialog = new BaseDialog(getActivity())
                                .setTitle(getString(R.string.fab_5_string));

                        // Official templates get a sponsor view: addNorneTroAdView for any sponsor
                        // name other than the one checked here, addAdView for that name, and
                        // nothing when there is no sponsor data.
                        if (tempType==2){
                            Sponsor data = Helper.getADData(getActivity(), "template");

                            if (data != null && !data.sponsorName.equals("BICFP")){
                                dialog.addView().addNorneTroAdView(data.status,data.sponsorImgUrl,data.sponsorUrl);
                            }else if (data != null && data.sponsorName.equals("BICFP")){
                                dialog.addView().addAdView("ca-app-pub-0000000000000000/0000000000");
                            }
                        }


                        dialog.addContentView(contentView)
                                .setButton(getString(R.string.merge), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View view, BaseDialog dialog) {
                                        dialog.dismiss();

                                        // Merge request: mworkSheetId is the worksheet being
                                        // edited, sworkSheetId is the chosen template, and ownerId
                                        // is the edited worksheet's owner.
                                        SendDataObject so = new SendDataObject();
                                        so.ownerId = curriculumData.workSheet.ownerId;
                                        so.mworkSheetId = curriculumData.workSheet.id;
                                        so.sworkSheetId = workSheet.id;
                                        DownloadTask.getInstance().mergeWorkSheet(getActivity().getApplication(), so, new DownloadDataCallback() {
                                            @Override
                                            public void serverRequest_Callback(Object object) {
                                                if (object instanceof ResponseData){
                                                    // The merged worksheet replaces the one in
                                                    // curriculumData, and that object is broadcast on
                                                    // EventBus before the host activity closes.
                                                    curriculumData.workSheet = ((ResponseData) object).workSheets.get(0);
                                                    EventBus.getDefault().post(curriculumData);
                                                    getActivity().finish();
                                                }else {
                                                    Helper.showServerError(getActivity().getApplicationContext());
                                                }
                                            }
                                        });
                                    }
                                })
                                .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View view, BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show(rl,(ws.actionGroups != null)?ws.actionGroups.size():0,4);
                    }else {
                        // A template with no action groups only gets an information dialog, and
                        // nothing can be merged from it.
                        new BaseDialog(getActivity())
                                .setTitle(getString(R.string.fab_5_string))
                                .addContentText(getString(R.string.template_no_action_data))
                                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View view, BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }


                }else {
                    Helper.showServerError(getActivity().getApplicationContext());
                }
            }
        });
    }

    /**
     * Builds keyword tags from stored searches, highest tempPoint first with ties in ascending
     * tempName order, and shows them in the list. With no stored keywords, the list and the
     * no-data label are left as they are.
     */
    private void setKeyWord() {
        RealmResults<TempWordData> results = realm.where(TempWordData.class)
                .findAll()
                .sort("tempPoint", Sort.DESCENDING, "tempName", Sort.ASCENDING);

        if (results.size() > 0){
            List<String> data = new ArrayList<>();
            String s;
            for (int i=0;i<results.size();i++){
                s = results.get(i).getName();
                data.add(s);
            }

            TagKeyWordAdapter adapter = new TagKeyWordAdapter(getActivity(), data);
            adapter.setOnFilterDataClickLitener(new TagKeyWordAdapter.FilterDataClickLitener() {
                @Override
                public void itemClick(String object) {
                    // A tag fills an empty box or is appended after a comma: the text "squat" plus
                    // the tag "lunge" gives "squat,lunge", which the search splits on commas
                    // again.
                    if (TextUtils.isEmpty(search_et.getText().toString()))
                        search_et.setText(object);
                    else
                        search_et.setText(search_et.getText().toString().trim() + "," + object);
                }
            });
            curriculum_context_rv.setAdapter(adapter);
            no_data.setVisibility(View.GONE);
        }
    }

    private void dismissProgressDialog(){
        // Does nothing when no dialog exists or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void saveData(){

    }

    private void restoreObject(){

    }

    private void releaseObject(){

    }
}
