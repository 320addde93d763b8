/*
 * Grid cell for a gate choice in the title bar: setData writes the label and stores the position.
 * It shows the selected look, pink text on the home_gate_grid_s background, or the normal look,
 * black text on home_gate_grid.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolin.gzsh.R;

public class HomeGateItemView extends RelativeLayout {
    private Context context;
    private TextView textView;
    private RelativeLayout layout;
    private int position;

    public HomeGateItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(
                R.layout.item_titlebar_gate, this, true);
    }

    public void setData(int position,String item, boolean isSelected) {
        // The children are found once, on the first call, and reused after that.
        if (textView == null) {
            textView = (TextView) findViewById(R.id.tv_home_gate_text);
            layout = (RelativeLayout) findViewById(R.id.layout_home_gate);
        }
        textView.setText(item);
        if (isSelected) {
            layout.setBackgroundResource(R.drawable.home_gate_grid_s);
            textView.setTextColor(getResources().getColor(
                    R.color.common_text_pink_color));
        } else {
            layout.setBackgroundResource(R.drawable.home_gate_grid);
            textView.setTextColor(getResources().getColor(
                    R.color.common_text_black_color));
        }
        // The position is stored only so getPosition can return it; the look above does not depend
        // on it.
        this.position = position;

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
