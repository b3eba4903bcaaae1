/*
 * Shows a searchable list of past action groups for the worksheet owner named in a CurriculumData
 * argument. newInstance stores that data in the arguments, and onCreate reads it back. Each
 * onCreateView binds fresh views and calls setAdapter. That either reattaches the adapter already
 * loaded or asks DownloadTask for the first page. The page size depends on the user's subscription
 * type. Text typed in the search box is pushed into the adapter's filter once the adapter exists.
 */
package fit.mohot.andriodapp.ui.ActionGroup.SelectHistory;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fit.mohot.andriodapp.Adapter.HistoryActionAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SelectHistoryActionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectHistoryActionFragment extends Fragment {
    /**
     * The same key is used by newInstance to store the argument and by onCreate to read it.
     */
    private static final String ARG_PARAM1 = "CurriculumData";

    private ListView listview;
    private TextView no_data;

    /**
     * Outlives the fragment's views. Non-null means the data was already downloaded, so a
     * recreated view reuses it without a new request.
     */
    private HistoryActionAdapter adapter;
    private EditText search_et;

    private CurriculumData curriculumData;

    public SelectHistoryActionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SelectHistoryActionFragment.
     */
    public static SelectHistoryActionFragment newInstance(CurriculumData curriculumData) {
        SelectHistoryActionFragment fragment = new SelectHistoryActionFragment();
        Bundle args = new Bundle();
        // Stored in the arguments Bundle so the framework can restore it if it recreates the
        // fragment.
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
        // Arguments are absent only when the fragment is built without newInstance. curriculumData
        // then stays null, and setAdapter needs it.
        if (getArguments() != null) {
            curriculumData = (CurriculumData) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_history_action, container, false);
        findViews(view);
        setAdapter();
        return view;
    }

    private void findViews(View view) {
        listview = view.findViewById(R.id.list);
        no_data = view.findViewById(R.id.no_data);
        search_et = view.findViewById(R.id.search_et);
        // The upgrade section of the shared layout is always hidden on this screen.
        view.findViewById(R.id.upgrade_ll).setVisibility(View.GONE);

        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the download finishes, adapter is null and the keystroke has no effect.
                // That text is not reapplied when the adapter is created later.
                if (adapter != null) {
                    // Leading and trailing spaces are trimmed, so "  abc " filters the same as
                    // "abc".
                    adapter.getFilter().filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setAdapter() {
        // Only the new ListView needs the existing adapter. No request is sent.
        if (adapter != null) {
            listview.setAdapter(adapter);
        } else {
            SendDataObject sendData = new SendDataObject();
            sendData.ownerId = curriculumData.workSheet.ownerId;
            sendData.coachId = NorneTroApplication.getUserData().userId;
            // The subType string must name a SubType constant, or Enum.valueOf throws
            // IllegalArgumentException. Its getValue picks the page size below.
            int subType = NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue();
            // For example, value 0 requests 30 items, and 1 or 2 request 50. Any other value
            // leaves limit as SendDataObject set it.
            switch (subType) {
                case 0:
                    sendData.limit = 30;
                    break;
                case 1:
                    sendData.limit = 50;
                    break;
                case 2:
                    sendData.limit = 50;
                    break;
                default:
                    break;
            }
            // Always the first page; this fragment never requests later pages.
            sendData.skip = 0;
            sendData.mode = "menu";

            DownloadTask.getInstance().getActionHistoryList(getActivity(), sendData, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object result) {
                    // The reply can arrive after the user has left. Touching views or the activity
                    // is then skipped.
                    if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                        if (result instanceof ResponseData) {
                            ResponseData responseData = (ResponseData) result;
                            List<ActionGroup> historyActionList = responseData.agData;
                            // On an empty list only no_data is shown and adapter stays null, so
                            // the next onCreateView sends the request again.
                            if (historyActionList.size() > 0) {
                                adapter = new HistoryActionAdapter(getActivity(), historyActionList, curriculumData, responseData.mhData);
                                listview.setAdapter(adapter);
                            } else {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any result other than ResponseData is reported as a server error
                            // through the application context.
                            Helper.showServerError(getActivity().getApplicationContext());
                        }
                    }
                }
            });
        }
    }
}
