/*
 * Lists finished worksheets for the current worksheet's owner and lets the user merge one into the
 * worksheet carried by CurriculumData. onCreateView binds views and calls initData, which reuses a
 * loaded adapter or fetches the first 20 finished worksheets. setAdapter then wires two item
 * handlers. Tapping a worksheet that has action groups opens a preview dialog whose merge button
 * calls mergeWorkSheet. A successful merge stores the returned worksheet in curriculumData, posts
 * curriculumData on the default EventBus and finishes the host activity. Tapping an item's image
 * opens BusinessCardActivity with that item's id.
 */
package fit.mohot.andriodapp.ui.ActionGroup.SelectHistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.Adapter.FinishHistoryAdapter;
import fit.mohot.andriodapp.Adapter.TemplateShowAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SelectHistoryCurriculumFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectHistoryCurriculumFragment extends Fragment {
    private static final String ARG_PARAM1 = "CurriculumData";

    private CurriculumData curriculumData;

    private RecyclerView swipe_target;
    private TextView no_data_tv;

    /**
     * Set only after a non-empty download. While non-null, later view recreations reuse it instead
     * of sending a new request.
     */
    private FinishHistoryAdapter mAdapter;

    /**
     * One preview adapter is shared by every merge dialog. A later tap swaps in that worksheet's
     * groups through setData.
     */
    private TemplateShowAdapter templateShowAdapter;

    public SelectHistoryCurriculumFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SelectHistoryCurriculumFragment.
     */
    public static SelectHistoryCurriculumFragment newInstance(CurriculumData curriculumData) {
        SelectHistoryCurriculumFragment fragment = new SelectHistoryCurriculumFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, curriculumData);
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
        if (getArguments() != null) {
            curriculumData = (CurriculumData) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_history_curriculum, container, false);
        findViews(view);
        initData();
        return view;
    }

    private void findViews(View view) {
        swipe_target = view.findViewById(R.id.swipe_target);
        no_data_tv = view.findViewById(R.id.no_data_tv);
    }

    private void initData() {
        // A RecyclerView LayoutManager can belong to only one RecyclerView. Each freshly inflated
        // view therefore gets a new one.
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        if (mAdapter != null) {
            swipe_target.setAdapter(mAdapter);
        } else {
            // A visible empty-state label stops the request from being sent.
            if (no_data_tv.getVisibility() == View.VISIBLE) {
                return;
            }

            SendDataObject sendData = new SendDataObject();
            sendData.skip = 0;
            // First page only, fixed at 20 worksheets, regardless of subscription type.
            sendData.limit = 20;
            sendData.ownerId = curriculumData.workSheet.ownerId;
            sendData.coachId = NorneTroApplication.getUserData().userId;

            DownloadTask.getInstance().getWorkSheetFinishedList(getActivity(), sendData, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object result) {
                    // The reply can arrive after the fragment is detached or the activity
                    // destroyed. In that case views are left untouched.
                    if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                        if (result instanceof ResponseData) {
                            ResponseData responseData = (ResponseData) result;
                            List<WorkSheet> workSheets = responseData.workSheets;
                            // On an empty result mAdapter stays null, so returning to this tab
                            // later triggers another request.
                            if (workSheets.size() > 0) {
                                setAdapter(workSheets);
                            } else {
                                no_data_tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Helper.showServerError(getActivity().getApplicationContext());
                        }
                    }
                }
            });
        }
    }

    private void setAdapter(List<WorkSheet> workSheets) {
        mAdapter = new FinishHistoryAdapter(getActivity(), workSheets, false, true);
        swipe_target.setAdapter(mAdapter);

        mAdapter.setOnItemClickLitener(new FinishHistoryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position, WorkSheet finishData) {
                // Only a finished worksheet with at least one action group can be merged. Any
                // other worksheet gets an explanatory dialog instead.
                if (finishData.actionGroups != null && finishData.actionGroups.size() > 0) {
                    // Inflated with no parent because BaseDialog attaches this view itself through
                    // addContentView.
                    View dialog_context = getActivity().getLayoutInflater().inflate(R.layout.dialog_template_show_context, null, false);

                    RecyclerView tempShow_rv = dialog_context.findViewById(R.id.rl);
                    MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    // The first tap creates the adapter. Later taps refill it through setData, so
                    // the dialog always previews the tapped worksheet's groups.
                    if (templateShowAdapter == null) {
                        templateShowAdapter = new TemplateShowAdapter(getActivity(), finishData.actionGroups);
                    } else {
                        templateShowAdapter.setData(finishData.actionGroups);
                    }

                    tempShow_rv.setAdapter(templateShowAdapter);
                    tempShow_rv.setLayoutManager(layoutManager);

                    new BaseDialog(getActivity())
                            .setTitle(getString(R.string.merge_curriculum))
                            .addContentView(dialog_context)
                            .setButton(getString(R.string.merge), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog dialog) {
                                    // The dialog closes as soon as merge is pressed, before the
                                    // server replies. No progress is shown while the request runs.
                                    dialog.dismiss();
                                    //合併課表
                                    SendDataObject sendData = new SendDataObject();
                                    sendData.ownerId = curriculumData.workSheet.ownerId;
                                    // The current worksheet's id goes in mworkSheetId, and the
                                    // tapped finished worksheet's id goes in sworkSheetId.
                                    sendData.mworkSheetId = curriculumData.workSheet.id;
                                    sendData.sworkSheetId = finishData.id;

                                    // The request receives the Application rather than the
                                    // activity.
                                    DownloadTask.getInstance().mergeWorkSheet(getActivity().getApplication(), sendData, new DownloadDataCallback() {
                                        @Override
                                        public void serverRequest_Callback(Object result) {
                                            if (result instanceof ResponseData) {
                                                ResponseData responseData = (ResponseData) result;
                                                // The first worksheet in the reply replaces the one
                                                // held in curriculumData, so the reply must contain
                                                // at least one.
                                                curriculumData.workSheet = responseData.workSheets.get(0);

                                                // EventBus subscribers elsewhere receive the same
                                                // CurriculumData object, now holding the merged
                                                // worksheet.
                                                EventBus.getDefault().post(curriculumData);

                                                dialog.dismiss();
                                                //關閉Activity
                                                if (getActivity() != null && !getActivity().isFinishing()) {
                                                    getActivity().finish();
                                                }
                                            } else {
                                                // A result that is not a ResponseData leaves the
                                                // activity open and shows a server error.
                                                Helper.showServerError(getActivity());
                                            }
                                        }
                                    });
                                }
                            }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                            .show(tempShow_rv, (finishData.actionGroups != null) ? finishData.actionGroups.size() : 0, 4);
                } else {
                    //提醒無法合併的對話框
                    new BaseDialog(getActivity())
                            .setTitle(getString(R.string.merge_curriculum))
                            .addContentText(getString(R.string.curriculum_no_action_data))
                            .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        mAdapter.setOnImageClickLitener(new FinishHistoryAdapter.OnImageClickLitener() {
            @Override
            public void onClick(int position, String mhEventId) {
                //名片
                Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                // The image's mhEventId is passed as BUSINESS_CARD_ID, the id of the business card
                // to open.
                intent.putExtra("BUSINESS_CARD_ID", mhEventId);
                startActivity(intent);
            }
        });
    }
}
