/*
 * Row view for a card entry: it inflates item_card into itself, and setData fills in the card
 * description and the creation date through formatted string resources and shows a checked or
 * empty circle for the selection. The child views are looked up once, on the first setData call,
 * and reused after that.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolin.biz.model.card.CardResult;
import com.ralrolin.gzsh.R;

public class CardItemView extends RelativeLayout {

    private TextView cardNameView;
    private TextView dateView;
    private ImageView selectedImage;
    private Context context;

    public CardItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_card, this,
                true);
    }

    public void setData(CardResult cardResult, boolean isSelected) {
        if (cardNameView == null) {
            cardNameView = (TextView) findViewById(R.id.tv_card_name);
            dateView = (TextView) findViewById(R.id.tv_card_date);
            selectedImage = (ImageView) findViewById(R.id.imgSelected);
        }
        if(isSelected){
            selectedImage.setImageResource(R.drawable.icon_circle_checked);
        }else{
            selectedImage.setImageResource(R.drawable.icon_circle);
        }
        cardNameView.setText(context.getString(R.string.txt_card_name, cardResult.getCard_desc()));
        dateView.setText(context.getString(R.string.txt_card_date, cardResult.getCreated_at()));
    }

    /**
     * setData must have run first, because selectedImage is only looked up there; this method
     * swaps the circle icon without touching the texts.
     */
    public void setImgSelected(boolean isSelected) {
        if (isSelected) {
            selectedImage.setImageResource(R.drawable.icon_circle_checked);
        } else {
            selectedImage.setImageResource(R.drawable.icon_circle);
        }
    }

}
