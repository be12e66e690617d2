/*
 * A card view with an icon, a title and an arrow, drawn in one of three looks: selected,
 * deselected, or a default look when neither flag is set. init reads the flags, the label and the
 * two icon drawables from XML attributes. setSelected and setDeselected later set the two flags as
 * opposites and redraw through updateStyle, so the default look can come only from the XML.
 */
package com.branelin.aifitfinder_type_b.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelin.aifitfinder_type_b.R;

public class OrientationCard extends FrameLayout {
    private String label;
    private Drawable selectedDrawable, deselectedDrawable;
    /**
     * If both flags are true from XML, updateStyle checks selected first, so the selected look
     * wins.
     */
    private boolean selected = false, deselected = false;
    private TextView titleText;
    private ImageView icon, arrow;

    public OrientationCard(Context context) {
        super(context);
        init(null, 0);
    }

    public OrientationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public OrientationCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the attributes into fields and recycles the TypedArray, then inflates the card layout
     * into this view. updateStyle has to wait until icon, arrow and titleText are found, since it
     * writes to all three.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.OrientationCard, defStyle, 0);

        if (a.hasValue(R.styleable.OrientationCard_selectedDrawable)) {
            selectedDrawable = a.getDrawable(R.styleable.OrientationCard_selectedDrawable);
            // Registering this view as the drawable's callback lets the drawable ask the view to
            // redraw when its state or animation changes.
            selectedDrawable.setCallback(this);
        }
        if (a.hasValue(R.styleable.OrientationCard_deselectedDrawable)) {
            deselectedDrawable = a.getDrawable(R.styleable.OrientationCard_deselectedDrawable);
            deselectedDrawable.setCallback(this);
        }

        label = a.getString(R.styleable.OrientationCard_label);
        selected = a.getBoolean(R.styleable.OrientationCard_selected, false);
        deselected = a.getBoolean(R.styleable.OrientationCard_deselected, false);
        a.recycle();

        View.inflate(getContext(), R.layout.view_orientation_card, this);
        icon = findViewById(R.id.icon_image);
        arrow = findViewById(R.id.arrow_image);
        titleText = findViewById(R.id.title_text);
        titleText.setText(label);
        updateStyle();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateStyle() {
        // The default look reuses selectedDrawable for the icon. A missing drawable attribute
        // leaves that field null, which clears the icon image.
        if (selected) {
            findViewById(R.id.card_container).setBackground(getContext().getDrawable(R.drawable.bg_card_selected));
            icon.setImageDrawable(selectedDrawable);
            arrow.setImageDrawable(getContext().getDrawable(R.drawable.ic_arrow_selected));
            titleText.setTextColor(getResources().getColor(R.color.card_text, getContext().getTheme()));
        } else if (deselected) {
            findViewById(R.id.card_container).setBackground(getContext().getDrawable(R.drawable.bg_card_deselected));
            icon.setImageDrawable(deselectedDrawable);
            arrow.setImageDrawable(getContext().getDrawable(R.drawable.ic_arrow_default));
            titleText.setTextColor(getResources().getColor(R.color.card_text_deselected, getContext().getTheme()));
        } else {
            findViewById(R.id.card_container).setBackground(getContext().getDrawable(R.drawable.bg_card_default));
            icon.setImageDrawable(selectedDrawable);
            arrow.setImageDrawable(getContext().getDrawable(R.drawable.ic_arrow_default));
            titleText.setTextColor(getResources().getColor(R.color.card_text, getContext().getTheme()));
        }
    }

    /**
     * Passing false selects the card, so neither setter returns it to the default look.
     */
    public void setDeselected(boolean deselected) {
        this.deselected = deselected;
        this.selected = !deselected;
        updateStyle();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.deselected = !selected;
        updateStyle();
    }
}
