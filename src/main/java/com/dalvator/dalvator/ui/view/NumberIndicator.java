/*
 * A badge that shows a count. It inflates one of two layouts chosen by size, then switches between
 * a single-digit text view and a multi-digit one. The size comes from an XML attribute, or
 * defaults to the smaller layout when the view is built in code, and setNumber decides which text
 * view is visible.
 */
package com.dalvator.dalvator.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvator.dalvator.R;

public class NumberIndicator extends RelativeLayout {

    private TextView mSingleNumberTextView;
    private TextView mNumberTextTextView;
    private int mNumber = 0;
    private boolean mSizeBig = false;

    public NumberIndicator(Context context) {
        super(context);
        initView(mSizeBig);
    }

    public NumberIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads numberIndicatorBig, defaulting to true when it is absent. The
        // one-argument constructor uses false instead.
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.NumberIndicatorStyle);
        mSizeBig = styled.getBoolean(R.styleable.NumberIndicatorStyle_numberIndicatorBig, true);
        styled.recycle();

        initView(mSizeBig);
    }

    /**
     * Inflating with attachToRoot true adds the layout to this view and returns this view, so the
     * lookups below search the indicator's own children.
     */
    private void initView(boolean isBig) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        if (isBig){
            itemView = inflater.inflate(R.layout.number_indicator_20, this, true);
        }else {
            itemView = inflater.inflate(R.layout.number_indicator_14, this, true);
        }

        mSingleNumberTextView = (TextView) itemView
                .findViewById(R.id.single_number);// 个位数字
        mNumberTextTextView = (TextView) itemView
                .findViewById(R.id.number);// 多位数

    }

    public void setNumber(int number) {
        mNumber = number;

        // Both views are hidden first, so exactly one is visible after each call.
        mSingleNumberTextView.setVisibility(View.GONE);
        mNumberTextTextView.setVisibility(View.GONE);

        // Values 0 to 9 use the single-digit view and anything else uses the other view: 7 shows
        // "7", 42 shows "42", 150 shows "99+" and -3 shows "-3".
        if (mNumber >= 0 && mNumber < 10) {
            mSingleNumberTextView.setVisibility(View.VISIBLE);
            mSingleNumberTextView.setText(String.valueOf(mNumber));
        } else {
            String numberString = String.valueOf(mNumber);
            if (mNumber > 99){
                numberString = "99+";
            }
            mNumberTextTextView.setVisibility(View.VISIBLE);
            mNumberTextTextView.setText(numberString);
        }

        mSingleNumberTextView.postInvalidate();
        mNumberTextTextView.postInvalidate();
    }

}
