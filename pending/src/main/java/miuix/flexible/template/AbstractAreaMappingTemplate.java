/*
 * Lets a cell host inflate a fixed template layout and move each of its declared children into the
 * template container whose id matches the child's area id. init must run first: it reads the
 * viewStub flag, builds the level supplier and inflates the template root. onFinishInflate then
 * moves the children into their containers. Outside stub mode it also nests the root inside the
 * host; in stub mode onAttachedToWindow later swaps the host out of its parent for the root.
 * Measurement and layout place every direct child at the host's padded top-start corner.
 */
package miuix.flexible.template;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.R;
import miuix.flexible.template.level.FontLevelSupplier;
import miuix.flexible.template.level.LevelSupplier;
import miuix.flexible.view.HyperCellLayout;

/**
 * A base template class with some basic implement.
 */
public abstract class AbstractAreaMappingTemplate implements IHyperCellTemplate {
    /**
     * Set in init and read by createLevelSupplier and subclasses; null until init runs.
     */
    protected Context mContext;

    /**
     * Inflated in init without being attached; ends up either as the host's child or in the host's
     * place in its parent.
     */
    private ViewGroup mRoot;
    /**
     * Stub mode is the default; only a viewStub attribute present in the XML can change it.
     */
    private boolean mIsViewStub = true;
    private LevelSupplier mLevelSupplier;
    /**
     * May be null, in which case applyLevel pushes the level nowhere.
     */
    private HyperCellLayout.LevelCallback mLevelCallback;

    /**
     * Mirrors the horizontal bounds against the parent width in right-to-left layouts: with width
     * 300, cl 16 and cr 216, the child spans 84 to 284.
     */
    private void layoutChildView(View child, boolean rtl, int parentWidth, int cl, int ct, int cr, int cb) {
        int l, r;
        if (rtl) {
            l = parentWidth - cr;
            r = parentWidth - cl;
        } else {
            l = cl;
            r = cr;
        }
        child.layout(l, ct, r, cb);
    }

    private void replaceSelfWithView(View view, ViewGroup self, ViewGroup parent) {
        // The index is read before removal so the root lands in the slot self held, keeping
        // sibling order.
        int selfIndex = parent.indexOfChild(self);
        parent.removeViewInLayout(self);
        // Reusing self's params gives the root the same sizing rules the host had in its parent.
        ViewGroup.LayoutParams lp = self.getLayoutParams();
        if (lp != null) {
            parent.addView(view, selfIndex, lp);
        } else {
            parent.addView(view, selfIndex);
        }
    }

    @Override
    public void applyLevel() {
        if (mLevelCallback != null) {
            mLevelCallback.onLevelApply(getLevel());
        }
    }

    @Override
    public LevelSupplier createLevelSupplier() {
        return new FontLevelSupplier(mContext);
    }

    /**
     * Returns null for any container that is not a HyperCellLayout.
     */
    public View findViewByAreaId(ViewGroup container, int areaId) {
        if (container instanceof HyperCellLayout) {
            return ((HyperCellLayout) container).findViewByAreaId(areaId);
        }
        return null;
    }

    public abstract int getTemplateResId();

    @Override
    public int getLevel() {
        return mLevelSupplier.getLevel();
    }

    @Override
    public void init(ViewGroup self, Context context, AttributeSet attrs) {
        mContext = context;
        if (attrs != null) {
            // parsing only
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HyperCellLayout);
            int length = a.getIndexCount();
            for (int i = 0; i < length; i++) {
                int idx = a.getIndex(i);
                if (idx == R.styleable.HyperCellLayout_viewStub) {
                    // The index is only reported when the attribute is set, so the false default
                    // is never the value used.
                    mIsViewStub = a.getBoolean(idx, false);
                }
            }
            a.recycle();
        }

        // Must come before getTemplateResId, because a subclass may pick its layout through
        // getLevel, which reads this supplier.
        mLevelSupplier = createLevelSupplier();

        int templateResId = getTemplateResId();
        // self is passed only so the root's layout params are resolved; with attachToRoot false
        // the root stays outside self until onFinishInflate or onAttachedToWindow places it.
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(templateResId, self, false);
    }

    @Override
    public void onAttachedToWindow(ViewGroup self) {
        // In stub mode self leaves the hierarchy and mRoot takes its place. The mapping hook
        // therefore receives mRoot, not self, so it looks up this cell's views alone.
        if (mIsViewStub) {
            // Assumes self already sits in a ViewGroup parent when it is attached.
            ViewGroup parent = (ViewGroup) self.getParent();
            replaceSelfWithView(mRoot, self, parent);
            onFinishLayoutMapping(mRoot);
        }
    }

    @Override
    public void onConfigurationChanged(ViewGroup view, Configuration newConfig) {

    }

    @Override
    public void onDetachedFromWindow(ViewGroup self) {

    }

    @Override
    public void onFinishInflate(ViewGroup self) {
        // copy all element from original view tree
        int count = self.getChildCount();
        // The children are copied first because moving one out of self shifts the indices of the
        // rest.
        View[] copy = new View[count];
        for (int i = 0; i < count; i++) {
            copy[i] = self.getChildAt(i);
        }
        // remove and add to corresponding areas
        for (int i = 0; i < count; i++) {
            View child = copy[i];

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Every child must carry HyperCellLayout.LayoutParams, or this cast throws.
            int areaId = ((HyperCellLayout.LayoutParams) lp).getAreaId();

            // A child whose area id has no matching container in the template stays in self.
            ViewGroup container = (ViewGroup) mRoot.findViewById(areaId);
            if (container != null) {
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }

                // The container is emptied first, so if two children share an area id only the
                // later one remains.
                container.removeAllViews();
                container.addView(child, lp);
            }
        }

        // Outside stub mode the root becomes self's child, and the hook gets self, whose tree now
        // holds the mapped views.
        if (!mIsViewStub) {
            self.addView(mRoot);
            onFinishLayoutMapping(self);
        }

        // Pushes the level to the callback once the tree is built.
        applyLevel();
    }

    /**
     * Hook run after children are mapped; the default does nothing.
     */
    public void onFinishLayoutMapping(ViewGroup self) {

    }

    @Override
    public void onLayout(ViewGroup self, boolean changed, int left, int top, int right, int bottom) {
        // Children are repositioned on every layout pass, even when the bounds stay the same.
        {
            int size = self.getChildCount();

            boolean rtl = self.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int width = right - left;

            for (int i = 0; i < size; i++) {
                // Every child starts at the same padded corner, so several children overlap rather
                // than stack.
                int cl = self.getPaddingStart();
                int ct = self.getPaddingTop();
                View child = self.getChildAt(i);

                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();

                layoutChildView(child, rtl, width, cl, ct, cr, cb);
            }
        }
    }

    @Override
    public int[] onMeasure(ViewGroup self, int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int modeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);

        int size = self.getChildCount();

        int measurableWidth = sizeWidth - self.getPaddingStart() - self.getPaddingEnd();
        int measurableHeight = sizeHeight - self.getPaddingTop() - self.getPaddingBottom();

        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < size; i++) {
            View child = self.getChildAt(i);

            // Each child gets the parent's mode with the size reduced by the padding.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(measurableWidth, modeWidth);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(measurableHeight, modeHeight);

            child.measure(widthSpec, heightSpec);

            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        // An EXACTLY spec keeps its size; otherwise the size wraps the largest child, e.g. AT_MOST
        // 300 with 16 padding on each side and a 200-wide child gives 232.
        int width = sizeWidth;
        if (modeWidth != View.MeasureSpec.EXACTLY) {
            width = maxWidth + self.getPaddingStart() + self.getPaddingEnd();
        }

        int height = sizeHeight;
        if (modeHeight != View.MeasureSpec.EXACTLY) {
            height = maxHeight + self.getPaddingTop() + self.getPaddingBottom();
        }
        return new int[]{width, height};
    }

    @Override
    public void onViewAdded(ViewGroup self, View child) {

    }

    @Override
    public void onViewRemoved(ViewGroup self, View child) {

    }

    @Override
    public void setLevelCallback(HyperCellLayout.LevelCallback callback) {
        mLevelCallback = callback;
        // Applies at once so a callback set after inflation still receives the current level.
        applyLevel();
    }
}
