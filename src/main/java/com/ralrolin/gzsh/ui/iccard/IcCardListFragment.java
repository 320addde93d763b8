/*
 * Shows the IC cards bound to the current house and whether more cards may be made, and deletes
 * the cards the user selects. loadPermissions fetches cardConfine, falling back to the house's
 * stored value on error. It then either fetches the card list or goes straight to refreshView,
 * which draws the list, the bound count and the make-card button. A delete asks for confirmation
 * and sends the selected card numbers joined by commas. On success it removes them from the local
 * list, reloads only permissions to redraw and posts an EventBus event. The list reloads on
 * creation and on each show after the activity reports a successful card read.
 */
package com.ralrolin.gzsh.ui.iccard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolin.biz.api.CardApi;
import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.card.CardResult;
import com.ralrolin.biz.model.card.GetCardListResult;
import com.ralrolin.biz.model.home.GetPermissionsResultData;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.activity.open.OpenByIcCardActivity;
import com.ralrolin.gzsh.ui.adapter.CardListAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

public class IcCardListFragment extends BaseFragment {
    private TextView bindedCountText, cardLimitText;
    private View deleteCardButton, deleteLayout;
    private TextView makeCardButton;
    private TextView infoText;
    private String roomId;
    private DBMyHouse myHouse;
    /**
     * Replaced wholesale by the server data in loadCards. It may become null, and refreshView
     * treats null and empty alike.
     */
    private List<CardResult> cards;
    /**
     * Created lazily the first time there are cards to show, so it stays null until then. The
     * delete button and the removeCards callbacks check for this.
     */
    private CardListAdapter adapter;
    private ListView cardListView;

    private String token = "";

    /**
     * -1：已达制卡上限；0：不允许制卡；其他：允许制卡
     */
    private int cardConfine = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_iccard, null);
        initViews(view);
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();

        // The list is refetched here only after a card read succeeded, so returning from making a
        // card shows the new card.
        if (activity != null && activity.isReadIcCardSuccessed())
            loadPermissions(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        cards = new ArrayList<>();

        infoText = (TextView) view.findViewById(R.id.tv_iccard_info);
        cardLimitText = (TextView) view.findViewById(R.id.tv_card);
        bindedCountText = (TextView) view.findViewById(R.id.tv_iccard_binded_count);
        makeCardButton = (Button) view.findViewById(R.id.btn_make_card);
        deleteCardButton = view.findViewById(R.id.btn_delete_card);
        deleteLayout = view.findViewById(R.id.layout_delete);
        cardListView = (ListView) view.findViewById(R.id.open_byphone_other_listview);
        // Pins the layout_top header above the list while it scrolls, letting it shrink no smaller
        // than dimen_dip_100.
        StikkyHeaderBuilder.stickTo(cardListView)
                .setHeader(R.id.layout_top, (ViewGroup) view)
                .minHeightHeaderDim(R.dimen.dimen_dip_100)
                .build();

        // This is the state before data arrives. INVISIBLE keeps the delete row's space in the
        // layout, while GONE removes the list entirely.
        deleteLayout.setVisibility(View.INVISIBLE);
        cardListView.setVisibility(View.GONE);

        makeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
                activity.showFragment(OpenByIcCardActivity.FragmentEnum.MAKE);
            }
        });

        deleteCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion requires an adapter and at least one selected card. Otherwise only a
                // prompt is shown.
                if (adapter != null && adapter.getDeleteList().size() > 0) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(R.string.txt_notice_delete_card);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The blocking loader is locked here and unlocked in both removeCards
                            // callbacks.
                            getCommonDialogManager().lockLoadData_Block("处理中....");
                            // Builds the card numbers with a trailing comma, for example cards
                            // 1001 and 1002 give "1001,1002,".
                            StringBuilder cardnos = new StringBuilder();
                            for (CardResult cardResult : IcCardListFragment.this.adapter.getDeleteList()) {
                                cardnos.append(cardResult.getCard_no());
                                cardnos.append(",");
                            }
                            removeCards(cardnos.toString());
                            onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_ICCARD_DEL");
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                } else
                    showMessage("请选择您要删除的IC卡");
            }
        });

        // Initial load, which also fetches the card list.
        loadPermissions(true);
    }

    /**
     * Requires myHouse, which loadPermissions sets before calling here. Without it no request is
     * made and the view is not redrawn.
     */
    private void loadCards() {
        if (myHouse != null) {
            executeCmd(CardApi.getCardList(
                    roomId,
                    token,
                    myHouse.getResident_id()),
                    new BaseResultCallback<GetCardListResult>() {
                        @Override
                        public void onResponse(GetCardListResult response) {
                            int code = response.getCode();
                            // Codes 1 and 13007 both take the returned data. Any other code keeps
                            // the previous list and shows the server message. refreshView runs in
                            // every case.
                            if (code == 1 || code == 13007) {
                                cards = response.getData();
                            } else {
                                showMessage(response.getMsg());
                            }
                            refreshView();
                        }
                    }
            );
        }
    }

    /**
     * Needs an attached activity whose house is non-null, because getRoom_id is read at once.
     * needGetCardList set to true chains to loadCards and then refreshView. false goes straight to
     * refreshView, which is used after a delete because the local list has already been trimmed.
     */
    private void loadPermissions(final boolean needGetCardList) {

        OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
        myHouse = activity.getMyHouse();
        token = SessionManager.getInstance().getCurrentUser().getToken();
        roomId = myHouse.getRoom_id();
        executeCmd(ResidentApi.getPermissions(
                token,
                roomId),

                new BaseResultCallback<GetPermissionsResultData>() {

                    @Override
                    public void onError(Request request, Exception exception) {
                        // On a failed request the house's stored card_confine is used. If myHouse
                        // is null, the previous value stays.
                        if (IcCardListFragment.this.myHouse != null)
                            cardConfine = IcCardListFragment.this.myHouse.getCard_confine();

                        if (needGetCardList) {
                            loadCards();
                        } else {
                            refreshView();
                        }
                    }

                    @Override
                    public void onResponse(GetPermissionsResultData response) {
                        // A null response keeps the previous cardConfine.
                        if (response != null)
                            cardConfine = response.getData().getCard_confine();

                        if (needGetCardList) {
                            loadCards();
                        } else {
                            refreshView();
                        }
                    }
                });
    }

    private void refreshView() {

        if (cards != null && cards.size() > 0) {
            if (adapter == null) {
                adapter = new CardListAdapter(getContext());
                cardListView.setAdapter(adapter);
                cardListView.setOnItemClickListener(adapter);
            }
            // Clearing the delete selection on every redraw keeps selections from an earlier list
            // from carrying into the new one.
            adapter.getDeleteList().clear();
            adapter.setData(cards);

            infoText.setText(R.string.txt_open_by_iccard_binded_info);

            // The card count is formatted into an HTML string, for example three cards fill the
            // placeholder with 3.
            bindedCountText.setText(Html.fromHtml(
                    MyApplication.getInstance().getString(R.string.txt_open_by_iccard_binded_count,
                            cards.size())));

            deleteLayout.setVisibility(View.VISIBLE);
            cardListView.setVisibility(View.VISIBLE);
        } else {
            // With no cards, the adapter, if it exists, keeps its last data but loses its
            // selection, and the list is hidden.
            if (adapter != null) {
                adapter.getDeleteList().clear();
                adapter.notifyDataSetChanged();
            }
            deleteLayout.setVisibility(View.INVISIBLE);
            cardListView.setVisibility(View.GONE);

            infoText.setText(R.string.txt_open_by_iccard_not_binded_info);

            bindedCountText.setText("");
        }

        // cardConfine -1 and 0 both hide the button, each with its own notice. Any other value,
        // for example 3, shows the button and hides the notice.
        if (cardConfine == -1) {
            makeCardButton.setVisibility(View.GONE);
            cardLimitText.setVisibility(View.VISIBLE);
            cardLimitText.setText(R.string.txt_notice_make_card_max);
        } else if (cardConfine == 0) { //不允许
            makeCardButton.setVisibility(View.GONE);
            cardLimitText.setVisibility(View.VISIBLE);
            cardLimitText.setText(R.string.txt_notice_make_card_close);
        } else {
            makeCardButton.setVisibility(View.VISIBLE);
            cardLimitText.setVisibility(View.GONE);
        }
    }

    /**
     * Uses myHouse from the last loadPermissions and re-reads the token before sending.
     */
    private void removeCards(String cardnos) {

        token = SessionManager.getInstance().getCurrentUser().getToken();
        roomId = myHouse.getRoom_id();
        executeCmd(CardApi.deleteCards(token, roomId, cardnos), new ResponseCallback<BaseResult>() {

            @Override
            public void onError(Request request, Exception e) {
                // On error the cards are unchanged, and the redraw only clears the delete
                // selection.
                getCommonDialogManager().unLockLoadData_Block();
                if (IcCardListFragment.this.adapter != null) {
                    refreshView();
                }
            }

            @Override
            public void onResponse(BaseResult response) {
                getCommonDialogManager().unLockLoadData_Block();

                if (response.getCode() == 1 && IcCardListFragment.this.adapter != null) {
                    // removeAll matches by equals, so the entries in the adapter's delete list
                    // must equal the ones held in cards.
                    cards.removeAll(IcCardListFragment.this.adapter.getDeleteList());

                    // Reloads permissions without refetching the list, since deleting may change
                    // cardConfine. The redraw uses the trimmed list, so the count drops at once.
                    loadPermissions(false);

                    if (IcCardListFragment.this.adapter != null) {

                        // Posts a BaseEvent keyed "event_bus_tag_refresh_iccard_num" with false as
                        // its payload to subscribers on the default EventBus.
                        BaseEvent event = new BaseEvent();
                        event.setKey("event_bus_tag_refresh_iccard_num");
                        event.setObj(false);
                        EventBus.getDefault().post(event);
                    }
                }

                // The server message is shown for every response, whether or not the delete
                // succeeded.
                showMessage(response.getMsg());
            }
        }, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
