/*
 * Lists the gates of the house held by the host OpenByIcCardActivity and lets the user pick the
 * one that will make a card. On every onShow the gates list is cleared and refetched with the
 * user's token and the house's room, unit and community ids. The first gate returned is selected,
 * both in the adapter and through setGateId on the activity, and a later tap replaces that
 * selection. The make-card button moves the activity to the READ fragment, but only when the
 * network is up and at least one gate was loaded.
 */
package com.ralrolin.gzsh.ui.iccard;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolin.biz.api.GateApi;
import com.ralrolin.biz.model.community.CommunityGates;
import com.ralrolin.biz.model.community.GatesResult;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.open.OpenByIcCardActivity;
import com.ralrolin.gzsh.ui.adapter.CommunityGateAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class GateSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Created in the constructor so it already exists when initViews hands it to the adapter. It
     * is cleared and refilled on each load, and each change is followed by notifyDataSetChanged.
     */
    private List<CommunityGates> gates;
    private CommunityGateAdapter gateAdapter;
    private ListView gateListView;
    /**
     * Hidden in initViews and shown only when a response holds two or more gates.
     */
    private LinearLayout innerLayout;

    public GateSelectFragment() {
        gates = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make_iccard, null);
        initViews(view);
        return view;
    }

    /**
     * Needs initViews to have run, because gateAdapter is used at once, and does nothing while the
     * fragment has no activity. The list is emptied before the request, so it stays empty while
     * loading and after a failed request.
     */
    private void loadGates() {
        final OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
        if (activity != null) {
            gates.clear();
            gateAdapter.notifyDataSetChanged();
            executeCmd(GateApi.getGates(
                    SessionManager.getInstance().getCurrentUser().getToken(),
                    activity.getMyHouse().getRoom_id(),
                    activity.getMyHouse().getUnit_id(),
                    activity.getMyHouse().getCommunity_id()),
                    new ResponseCallback<GatesResult>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // The gates list was already cleared, so on error the adapter redraws
                            // an empty list and no gate id is passed to the activity.
                            gateAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onResponse(GatesResult response) {

                            // A null or empty response leaves the list empty and innerLayout as it
                            // was.
                            if (response != null && response.getData().size() > 0) {
                                // For example, three gates make innerLayout VISIBLE and a single
                                // gate makes it GONE.
                                if (response.getData().size() > 1)
                                    innerLayout.setVisibility(View.VISIBLE);
                                else
                                    innerLayout.setVisibility(View.GONE);

                                gates.addAll(response.getData());
                                gateAdapter.notifyDataSetChanged();
                                // Preselects the first gate so the activity has a gate id even if
                                // the user never taps a row.
                                gateAdapter.setPos(0);

                                // The activity is looked up again because the callback can arrive
                                // after the fragment has been detached.
                                OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
                                if (activity != null)
                                    activity.setGateId(String.valueOf(response.getData().get(0).getGate_id()));
                            }
                        }
                    });
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloading on every show resets the selection to the first gate whenever this step is
        // shown again.
        loadGates();
    }

    private void initViews(View view) {
        Button makeCardButton = (Button) view.findViewById(R.id.btn_make_card);
        gateListView = (ListView) view.findViewById(R.id.listview);

        TextView hint1Text = (TextView) view.findViewById(R.id.tv_hint1);
        hint1Text.setText(Html.fromHtml(
                getContext().getString(R.string.txt_open_by_iccard_info_8)));

        TextView hintText = (TextView) view.findViewById(R.id.tv_hint);
        hintText.setText(Html.fromHtml(
                getContext().getString(R.string.txt_open_by_iccard_info_7)));

        innerLayout = (LinearLayout) view.findViewById(R.id.layout_inner);
        innerLayout.setVisibility(View.GONE);

        gateAdapter = new CommunityGateAdapter(getContext());
        gateAdapter.setData(gates);
        gateListView.setAdapter(gateAdapter);
        gateListView.setOnItemClickListener(this);

        makeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The network is checked before the gate list, so when offline only the network
                // error is shown.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    showMessage(R.string.network_error);
                    return;
                }

                if (gates.size() > 0) {
                    OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
                    activity.showFragment(OpenByIcCardActivity.FragmentEnum.READ);
                } else showMessage("未找到楼宇对讲机");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the gates list directly, so the adapter must show the gates in the
        // same order.
        gateAdapter.setPos(position);
        OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
        if (activity != null)
            activity.setGateId(String.valueOf(gates.get(position).getGate_id()));
    }
}
