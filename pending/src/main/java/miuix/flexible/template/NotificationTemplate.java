/*
 * Gives each child of a cell layout preset layout params, matched by the child's area id, from one
 * of two fixed tables chosen by the current level. onAddAuxiliaryViews adds two auxiliary views
 * whose ids have entries in both tables. onPreBuildViewTree then walks every child of the
 * container, looks up its template params through getLayoutParams and passes the child's own
 * params and the template params to setGravity, setMargin and setPriority. Both tables are static,
 * filled once when the class loads and shared by every instance.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.R;
import miuix.flexible.view.HyperCellLayout;

public class NotificationTemplate extends AbstractMarkTemplate {
    /**
     * Used when getLevel() returns 1 and keyed by area id. Its entries are shared objects, so a
     * change to a returned entry affects all instances.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    /**
     * Used for every level other than 1. Compared with NORMAL_PARAMS, the head takes first
     * argument 3 like the title, and both comment areas take first argument 2, with a top margin
     * of 4 in place of a left margin of 8.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS;

    static {
        NORMAL_PARAMS.put(R.id.area_head, generateLayoutParams(1, 0f, 0f, Gravity.TOP, 0)
                .setMargin(0, 0, 16, 0));
        NORMAL_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(2, 0f, 1f, 0, 1)
                );
        NORMAL_PARAMS.put(R.id.area_title, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2)
                .setMargin(0,0,0,0));
        NORMAL_PARAMS.put(R.id.area_title_comment, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 3)
                .setMargin(8,0,0,0).setPriority(1));
        NORMAL_PARAMS.put(R.id.view_auxiliary2, generateLayoutParams(3, 1f, 0f, 0, 4)
                );
        NORMAL_PARAMS.put(R.id.area_comment, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 5)
                .setMargin(8,0,0,0).setPriority(1));
        NORMAL_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0f, 0f, 0, 6)
                .setMargin(0, 10, 0, 0));
        NORMAL_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0f, 0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 7)
                .setMargin(10, 0, 0, 0));

        LARGE_PARAMS = new SparseArray<>();
        LARGE_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(2, 0f, 1f, 0, 0)
                );
        LARGE_PARAMS.put(R.id.area_head, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 1)
                .setMargin(0, 0, 16, 0));
        LARGE_PARAMS.put(R.id.area_title, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2)
                .setMargin(0,0,0,0));
        LARGE_PARAMS.put(R.id.area_title_comment, generateLayoutParams(2, 0f, 0f, Gravity.CENTER_VERTICAL, 3)
                .setMargin(0,4,0,0).setPriority(1));
        LARGE_PARAMS.put(R.id.view_auxiliary2, generateLayoutParams(2, 0f, 0f, 0, 4)
                );
        LARGE_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0f, 0f, 0, 5)
                .setMargin(0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.area_comment,  generateLayoutParams(2, 0f, 0f, 0, 6)
                .setMargin(0,4,0,0).setPriority(1));
        LARGE_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0f, 0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 7)
                .setMargin(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View view) {
        HyperCellLayout.LayoutParams childParams = getChildViewLayoutParamsSafe(view);
        int areaId = childParams.getAreaId();
        HyperCellLayout.LayoutParams ret;
        // Level 1 selects the normal table; any other value, for example 2, selects the large one.
        if (getLevel() == 1) {
            ret = NORMAL_PARAMS.get(areaId);
        } else {
            ret = LARGE_PARAMS.get(areaId);
        }

        // An area id with no entry in the chosen table keeps the child's own params, so the caller
        // gets back the same object it read from the view. Otherwise the shared table entry itself
        // is returned, not a copy.
        return ret == null ? childParams : ret;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup extraContainer) {
        super.onAddAuxiliaryViews(extraContainer);
        // Both auxiliary ids have entries in each table, so these views pick up template params
        // later in onPreBuildViewTree.
        addAuxiliaryView(extraContainer,mContext,R.id.view_auxiliary,-1,0);
        addAuxiliaryView(extraContainer,mContext,R.id.view_auxiliary2,-1,0);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup extraContainer) {
        // The superclass step runs before the loop, so the loop works on whatever children that
        // step leaves in the container.
        super.onPreBuildViewTree(extraContainer);

        int count = extraContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = extraContainer.getChildAt(i);
            HyperCellLayout.LayoutParams p = getChildViewLayoutParamsSafe(childView);
            // When the child's area id has no table entry, t is the same object as p, and the
            // three setters receive the same params twice.
            HyperCellLayout.LayoutParams t = getLayoutParams(childView);
            setGravity(p, t);
            setMargin(p, t);
            setPriority(p, t);
        }
    }
}
