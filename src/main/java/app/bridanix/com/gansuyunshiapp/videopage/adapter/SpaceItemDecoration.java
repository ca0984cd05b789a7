/*
 * Gives every RecyclerView item a right and bottom gap, both given in dp.
 */
package app.bridanix.com.gansuyunshiapp.videopage.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 选集列表的间距：每项右侧留 space，底部留 bottomSpace（单位 dp）。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int bottomSpace;

    public SpaceItemDecoration(int space, int bottomSpace) {
        this.space = space;
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = parent.getResources().getDisplayMetrics().density;
        // dp become pixels by multiplying by the screen density and truncating: at density 1.5, 8
        // dp gives 12 px and 5 dp gives 7.
        outRect.right = (int) (space * density);
        outRect.bottom = (int) (bottomSpace * density);
    }
}
