/*
 * Shows the outcome of a card read. On success it shows the card number and a name field, and on
 * failure a failure layout with a hint that includes the house address. onShow chooses the layout
 * each time from the activity's read status and clears the name field. The name button saves the
 * card through DoorCommands.saveICCard, using the typed name or, if it is blank, the card number.
 * Try again returns the activity to the DEFAULT fragment, and cancel finishes the activity.
 */
package com.ralrolin.gzsh.ui.iccard;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.open.OpenByIcCardActivity;
import com.ralrolin.gzsh.ui.base.BaseFragment;

public class ResultIcCardFragment extends BaseFragment {

    private AppCompatEditText nameInput;
    private LinearLayout successLayout, failLayout;
    private TextView resultText, cardNoText, tipText;
    private DBMyHouse myHouse;
    /**
     * Set in onShow only after a successful read, and used as the card name when the user types
     * none.
     */
    private String cardNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_iccard, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        Button namedCard = (Button) view.findViewById(R.id.btn_named_card);
        successLayout = (LinearLayout) view.findViewById(R.id.layout_success);
        failLayout = (LinearLayout) view.findViewById(R.id.layout_fail);
        nameInput = (AppCompatEditText) view.findViewById(R.id.et_name);
        resultText = (TextView) view.findViewById(R.id.tv_card_result);
        cardNoText = (TextView) view.findViewById(R.id.tv_card_no);
        tipText = (TextView) view.findViewById(R.id.tv_tip);

        namedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = nameInput.getText().toString();
                // A blank name falls back to the card number, for example an empty field saves the
                // card under its own number.
                if (TextUtils.isEmpty(name))
                    name = cardNo;

                saveCard(name);
            }
        });

        view.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenByIcCardActivity activity = (OpenByIcCardActivity) ResultIcCardFragment.this.getActivity();
                // Both buttons act only while the activity is attached and not finishing.
                if (activity != null && !(activity.isFinishing()))
                    activity.showFragment(OpenByIcCardActivity.FragmentEnum.DEFAULT);
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenByIcCardActivity activity = (OpenByIcCardActivity) ResultIcCardFragment.this.getActivity();
                if (activity != null && !(activity.isFinishing()))
                    activity.finish();
            }
        });

        // Needs an attached activity with a house. The address hint is built once here and is not
        // rebuilt in onShow.
        OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
        this.myHouse = activity.getMyHouse();

        tipText.setText(getString(R.string.txt_open_by_iccard_make_fail_hint2,
                SessionManager.getInstance().getAddress(myHouse)));
    }

    @Override
    public void onShow() {
        super.onShow();

        // Clears the name left over from a previous card each time the result is shown.
        nameInput.setText("");

        OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
        if (activity != null) {
            if (activity.isReadIcCardSuccessed()) {
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                resultText.setText(R.string.txt_open_by_iccard_make_success);

                cardNo = activity.getCardNo();

                cardNoText.setText(getString(R.string.txt_card_no, cardNo));
            } else {
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                resultText.setText(R.string.txt_open_by_iccard_make_fail);
            }
        }
    }

    /**
     * Re-reads the house from the activity and sends nothing when it is null. The card number
     * comes from the activity, not from the cardNo field.
     */
    private void saveCard(String cardDesc) {
        OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();

        myHouse = activity.getMyHouse();

        if (myHouse != null) {

            // The room and resident ids come from myHouse, the house the card is made for, and
            // both must parse as long.
            Long roomId = Long.valueOf(myHouse.getRoom_id()),
                    residentId = Long.valueOf(myHouse.getResident_id());

            // The command is sent with no callback here, so this fragment neither waits for nor
            // shows a save result.
            DoorCommands.saveICCard(activity.getDoorId(), roomId, activity.getCardNo(), cardDesc, residentId);
        }
    }


}
