/*
 * Row view for a community gate: setData shows a checked or empty circle for the selection and
 * writes the gate's display name, looking up its child views once, on the first call.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolin.biz.model.community.CommunityGates;
import com.ralrolin.gzsh.R;

public class GateItemView extends RelativeLayout {

    private TextView nameView;
    private ImageView selectedImage;
    private Context context;

    public GateItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_gate, this,
                true);
    }

    public void setData(CommunityGates gate, boolean isSelected) {
        // The lookup runs only once; later calls reuse the views found here.
        if (nameView == null) {
            nameView = (TextView) findViewById(R.id.tv_gate_name);
            selectedImage = (ImageView) findViewById(R.id.imgSelected);
        }
        if (isSelected) {
            selectedImage.setImageResource(R.drawable.icon_circle_checked);
        } else {
            selectedImage.setImageResource(R.drawable.icon_circle);
        }

        // Binding type 1 joins the building, unit and gate names with no separator; type 3 and
        // any other type show the gate name alone.
        if(gate.getBinding_type() == 1){
            // For example, building "3", unit "2" and gate "A" show as "32A".
            nameView.setText(gate.getBuilding_name() + gate.getUnit_name() + gate.getGate_name());
        }else{
            nameView.setText(gate.getGate_name());
        }
    }

}
