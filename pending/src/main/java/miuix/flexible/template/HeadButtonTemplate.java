/*
 * Supplies per-area layout params for a head-and-button cell, switching between two fixed tables
 * by level. Level 1 uses the normal table and every other level the large one. Both tables are
 * keyed by the same seven area ids, including an auxiliary view this template adds to the host.
 * Before the view tree is built, the template passes each child's own params and its chosen table
 * entry to the gravity, margin and priority setters.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.R;
import miuix.flexible.view.HyperCellLayout;

public class HeadButtonTemplate extends AbstractMarkTemplate {
    /**
     * Static, so every instance shares these entries; changing one at runtime affects all cells.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS = new SparseArray<>();

    static {
        NORMAL_PARAMS.put(R.id.area_head,
                generateLayoutParams(1, 0.0f, 0.0f, Gravity.CENTER_VERTICAL, 0)
                        .setMargin(0, 0, 16, 0));
        NORMAL_PARAMS.put(R.id.view_auxiliary,
                generateLayoutParams(2, 0.0f, 1.0f, Gravity.CENTER_VERTICAL, 1));
        NORMAL_PARAMS.put(R.id.area_title,
                generateLayoutParams(3, 0.0f, 0.0f, Gravity.CENTER_VERTICAL, 2)
                        .setMargin(0, 0, 0, 0));
        // In the normal table the title comment has vertically centred gravity, an 8 start margin
        // and priority 1.
        NORMAL_PARAMS.put(R.id.area_title_comment,
                generateLayoutParams(3, 0.0f, 0.0f, Gravity.CENTER_VERTICAL, 3)
                        .setMargin(8, 0, 0, 0)
                        .setPriority(1));
        NORMAL_PARAMS.put(R.id.area_content,
                generateLayoutParams(2, 0.0f, 0.0f, 0, 4)
                        .setMargin(0, 10, 0, 0));
        NORMAL_PARAMS.put(R.id.area_text_button,
                generateLayoutParams(1, 0.0f, 0.0f, Gravity.END | Gravity.CENTER_VERTICAL, 5)
                        .setMargin(10, 0, 0, 0));
        NORMAL_PARAMS.put(R.id.area_end,
                generateLayoutParams(1, 0.0f, 0.0f, Gravity.END | Gravity.CENTER_VERTICAL, 6)
                        .setMargin(10, 0, 0, 0));

        LARGE_PARAMS.put(R.id.view_auxiliary,
                generateLayoutParams(2, 0.0f, 1.0f, Gravity.CENTER_VERTICAL, 0));
        LARGE_PARAMS.put(R.id.area_head,
                generateLayoutParams(3, 0.0f, 0.0f, Gravity.CENTER_VERTICAL, 1)
                        .setMargin(0, 0, 16, 0));
        LARGE_PARAMS.put(R.id.area_title,
                generateLayoutParams(3, 0.0f, 0.0f, Gravity.CENTER_VERTICAL, 2)
                        .setMargin(0, 0, 0, 0));
        // Unlike the normal table, the title comment here has no gravity and a top margin of 4
        // instead of a start margin.
        LARGE_PARAMS.put(R.id.area_title_comment,
                generateLayoutParams(2, 0.0f, 0.0f, 0, 3)
                        .setMargin(0, 4, 0, 0)
                        .setPriority(1));
        LARGE_PARAMS.put(R.id.area_content,
                generateLayoutParams(2, 0.0f, 0.0f, 0, 4)
                        .setMargin(0, 10, 0, 0));
        // The text button likewise drops its end gravity here and takes a top margin of 10.
        LARGE_PARAMS.put(R.id.area_text_button,
                generateLayoutParams(2, 0.0f, 0.0f, 0, 5)
                        .setMargin(0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.area_end,
                generateLayoutParams(1, 0.0f, 0.0f, Gravity.END | Gravity.CENTER_VERTICAL, 6)
                        .setMargin(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        HyperCellLayout.LayoutParams childLp = getChildViewLayoutParamsSafe(child);

        int areaId = childLp.getAreaId();
        HyperCellLayout.LayoutParams lp;
        // Only level 1 selects the normal table; any other value uses the large table.
        if (getLevel() == 1) {
            lp = NORMAL_PARAMS.get(areaId);
        } else {
            lp = LARGE_PARAMS.get(areaId);
        }

        // Area ids missing from the table fall back to the child's own params, so unmapped
        // children keep their declared values.
        if (lp == null) {
            lp = childLp;
        }

        return lp;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup self) {
        super.onAddAuxiliaryViews(self);
        // Runs after the superclass adds its auxiliary views; this view's params come from the
        // view_auxiliary entry in either table.
        addAuxiliaryView(self, mContext, R.id.view_auxiliary);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup self) {
        super.onPreBuildViewTree(self);
        int count = self.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = self.getChildAt(i);
            HyperCellLayout.LayoutParams params = getChildViewLayoutParamsSafe(child);
            // For an area id with no table entry, params and lp are the same object, since
            // getLayoutParams falls back to the child's params.
            HyperCellLayout.LayoutParams lp = getLayoutParams(child);
            setGravity(params, lp);
            setMargin(params, lp);
            setPriority(params, lp);
        }
    }
}
