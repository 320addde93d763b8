/*
 * Row view for a drop-down entry: it inflates item_titlebar_combobox into itself, and setData sets
 * the entry text, shows the checked state on both the checked text view and a circle icon, and
 * records the row position. The bottom divider is shown only on the row at position 0.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrolin.gzsh.R;

public class ComboBoxItemView extends RelativeLayout {
    private Context context;

    private CheckedTextView contentView;
    private ImageView selectedImage;
    private View bottomLine;

    /**
     * Row index saved by setData; setPosition changes it without updating the divider.
     */
    private int position;

    public ComboBoxItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(
                R.layout.item_titlebar_combobox, this, true);
    }

    public void setData(int position,String item, boolean isSelected) {
        // The children are found once, on the first bind, and kept for later binds.
        if (contentView == null) {
            contentView = (CheckedTextView) findViewById(R.id.chkContent);
            selectedImage = (ImageView) findViewById(R.id.imgSelected);
            bottomLine = findViewById(R.id.bottomLine);
            contentView.setSelected(true);
        }
        contentView.setText(item);
        if (isSelected) {
            contentView.setChecked(true);
            selectedImage.setImageResource(R.drawable.icon_circle_checked);
        } else {
            contentView.setChecked(false);
            selectedImage.setImageResource(R.drawable.icon_circle);
        }
        this.position = position;
        // For example, position 0 shows the divider, and positions 1, 2 and so on hide it with
        // GONE, so they take no space.
        if(position == 0){
            bottomLine.setVisibility(View.VISIBLE);
        }else{
            bottomLine.setVisibility(View.GONE);
        }

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
