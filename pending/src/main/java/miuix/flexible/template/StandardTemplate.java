/*
 * Gives each child of a cell layout preset layout params, matched by its area id. They come from
 * one of two static tables: the normal table at level 1 and the large table at any other level.
 * The child's own params are the fallback when its area id has no entry. onAddAuxiliaryViews adds
 * a single auxiliary view. onPreBuildViewTree walks every child after the superclass step and
 * passes the child's params and the looked-up params to setGravity, setMargin and setPriority.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.R;
import miuix.flexible.view.HyperCellLayout;

public class StandardTemplate extends AbstractMarkTemplate {
    /**
     * Level-1 table keyed by area id, with six entries. area_end combines Gravity.END with
     * CENTER_VERTICAL.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    /**
     * Used for any level other than 1. The head takes first argument 3 like the title. The title
     * comment drops to 2, with no gravity flag and a top margin of 4 in place of a left margin of
     * 8.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS;

    static {
        NORMAL_PARAMS.put(R.id.area_head, generateLayoutParams(1, 0f, 0f, Gravity.CENTER_VERTICAL, 0)
                .setMargin(0, 0, 16, 0));
        NORMAL_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(2, 0f, 1f, Gravity.CENTER_VERTICAL, 1)
                );
        NORMAL_PARAMS.put(R.id.area_title, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2)
                .setMargin(0,0,0,0));
        NORMAL_PARAMS.put(R.id.area_title_comment, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 3)
                .setMargin(8,0,0,0).setPriority(1));
        NORMAL_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0f, 0f, 0, 4)
                .setMargin(0, 10, 0, 0));
        NORMAL_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 5)
                .setMargin(10, 0, 0, 0));

        LARGE_PARAMS = new SparseArray<>();
        LARGE_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(2, 0f, 1f, Gravity.CENTER_VERTICAL, 0)
                );
        LARGE_PARAMS.put(R.id.area_head, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 1)
                .setMargin(0, 0, 16, 0));
        LARGE_PARAMS.put(R.id.area_title, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2)
                .setMargin(0,0,0,0));
        LARGE_PARAMS.put(R.id.area_title_comment, generateLayoutParams(2, 0f, 0f, 0, 3)
                .setMargin(0,4,0,0).setPriority(1));
        LARGE_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0f, 0f, 0, 4)
                .setMargin(0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 5)
                .setMargin(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View view) {
        HyperCellLayout.LayoutParams childParams = getChildViewLayoutParamsSafe(view);
        int areaId = childParams.getAreaId();
        HyperCellLayout.LayoutParams ret;
        // Only a level of exactly 1 reads the normal table.
        if (getLevel() == 1) {
            ret = NORMAL_PARAMS.get(areaId);
        } else {
            ret = LARGE_PARAMS.get(areaId);
        }

        // Ids missing from the chosen table fall back to the child's own params. A match returns
        // the shared static entry itself.
        return ret == null ? childParams : ret;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup extraContainer) {
        super.onAddAuxiliaryViews(extraContainer);
        // Only view_auxiliary is added, using the shorter overload. Its id has an entry in both
        // tables.
        addAuxiliaryView(extraContainer,mContext,R.id.view_auxiliary);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup extraContainer) {
        // The superclass step runs first, so the loop covers the children present after it.
        super.onPreBuildViewTree(extraContainer);

        int count = extraContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = extraContainer.getChildAt(i);
            HyperCellLayout.LayoutParams p = getChildViewLayoutParamsSafe(childView);
            // For an unmatched area id, t and p are the same object.
            HyperCellLayout.LayoutParams t = getLayoutParams(childView);
            setGravity(p, t);
            setMargin(p, t);
            setPriority(p, t);
        }
    }
}
