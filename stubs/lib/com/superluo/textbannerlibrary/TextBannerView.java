// Stand-in for com.superluo.textbannerlibrary.TextBannerView (outside library superluo
// TextBannerView, not served by any registry). Shows one line at a time, the next one every
// few seconds; a tap reports the shown line and its position.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextBannerView extends FrameLayout {

    private static final int INTERVAL_MS = 3000;

    private final TextView line;
    private List<String> datas = new ArrayList<String>();
    private int position;
    private ITextBannerItemClickListener itemClickListener;

    private boolean detached;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            show((position + 1) % datas.size());
            postDelayed(this, INTERVAL_MS);
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    /**
     * Only the attributes FrameLayout itself reads are used; the library's own XML attributes,
     * such as interval, animation duration, text color and size, are ignored, so lines change
     * every 3000 ms in the default TextView style and without the library's slide animation.
     */
    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line = new TextView(context);
        line.setSingleLine(true);
        line.setEllipsize(TextUtils.TruncateAt.END);
        line.setGravity(Gravity.CENTER_VERTICAL);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && position < datas.size()) {
                    itemClickListener.onItemClick(datas.get(position), position);
                }
            }
        });
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        removeCallbacks(turn);
        line.setText("");
        if (!datas.isEmpty()) {
            show(0);
        }
        if (datas.size() > 1) {
            postDelayed(turn, INTERVAL_MS);
        }
    }

    public void setItemOnClickListener(ITextBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void show(int position) {
        this.position = position;
        line.setText(datas.get(position));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // turning again after having been taken off the window
        if (detached && datas.size() > 1) {
            postDelayed(turn, INTERVAL_MS);
        }
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        detached = true;
        super.onDetachedFromWindow();
    }
}
