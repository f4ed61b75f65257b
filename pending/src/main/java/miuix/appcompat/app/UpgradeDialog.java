/*
 * Builds an upgrade-prompt alert dialog whose content (message, comment, label image with title
 * and summary, and an optional banner) is held by setters and applied to views only in onCreate,
 * so the setters must run before the dialog is first created. onCreate inflates the upgrade
 * layout, fills its views, passes the root to the parent with setView, and then moves the comment
 * and banner into the frame the parent has built. If the parent has a button scroll view, the
 * button panel is wrapped in a new vertical layout so the comment and banner sit above the buttons
 * and scroll with them. Otherwise the comment is appended to the content root and the banner goes
 * to the top of the parent panel. While the dialog is attached, a layout listener hides the banner
 * when the parent panel is shorter than a minimum height.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import miuix.appcompat.R;
import miuix.appcompat.internal.widget.DialogButtonPanel;
import miuix.appcompat.internal.widget.DialogParentPanel2;
import miuix.core.util.MiuixUIUtils;
import miuix.internal.util.ViewUtils;
import miuix.miuixbasewidget.widget.RoundCornerImageView;

/**
 * Miuix UpgradeDialog
 */
public class UpgradeDialog extends AlertDialog {

    // Banner width to height ratio
    public static final float RATIO = 2.3f;

    /**
     * Content held by the setters and read only in onCreate, so changes made after creation do not
     * reach views that are already set up.
     */
    private CharSequence mMessage;
    private CharSequence mComment;
    private Drawable mLabelImageDrawable;
    private CharSequence mLabelTitle;
    private CharSequence mLabelSummary;
    private Drawable mBannerImageDrawable;
    /**
     * Zero means no resource; each setter clears the other source, so at most one of drawable and
     * resource is set for the label and for the banner.
     */
    private int mLabelImageResource;
    private int mBannerImageResource;

    private LayoutInflater mInflater;
    private TextView mMessageView;
    private LinearLayout mRootView;
    private TextView mCommentView;
    private View mLabelImageView;
    private TextView mLabelTitleView;
    private TextView mLabelSummaryView;
    private RoundCornerImageView mBannerView;

    /**
     * Created once on first attach and reused, so detach removes the same instance that attach
     * added.
     */
    private View.OnLayoutChangeListener mParentPanelLayoutChangeListener;

    private float mCornerRadius;
    private int mCommentViewLandscapeVerticalPadding;
    private int mBannerViewHorizontalPadding;
    /**
     * Pixel height of the parent panel below which the banner is hidden.
     */
    private int mMinDialogHeightWithBanner;

    /**
     * Panels of the parent dialog frame, found in afterInstallDialogContent; they stay null until
     * onCreate has run.
     */
    private DialogParentPanel2 mParentPanel;
    private NestedScrollView mButtonScrollView;
    private DialogButtonPanel mButtonPanel;
    private TextView mDialogTitle;
    private LinearLayout mTopPanel;
    private ViewGroup mContentPanel;
    /**
     * Created at most once by changeHierarchyIfNeed; non-null means the button panel has already
     * been moved into it.
     */
    private LinearLayout mLayoutAfterChangeHierarchy;

    public UpgradeDialog(Context context) {
        super(context);
        init(context);
    }

    public UpgradeDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public UpgradeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public RoundCornerImageView getBannerView() {
        return mBannerView;
    }

    public TextView getCommentView() {
        return mCommentView;
    }

    public View getLabelImageView() {
        return mLabelImageView;
    }

    public TextView getLabelSummaryView() {
        return mLabelSummaryView;
    }

    public TextView getLabelTitleView() {
        return mLabelTitleView;
    }

    @Override
    public TextView getMessageView() {
        return mMessageView;
    }

    public LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * True when either source is set; after setBannerImageResource(0) it returns false because the
     * drawable was cleared too.
     */
    public boolean hasBanner() {
        return mBannerImageDrawable != null || mBannerImageResource != 0;
    }

    public void setBannerImageDrawable(Drawable drawable) {
        this.mBannerImageDrawable = drawable;
        this.mBannerImageResource = 0;
    }

    public void setBannerImageResource(int resId) {
        this.mBannerImageDrawable = null;
        this.mBannerImageResource = resId;
    }

    public void setComment(CharSequence comment) {
        this.mComment = comment;
    }

    public void setLabel(Drawable drawable, CharSequence label, CharSequence summary) {
        this.mLabelImageDrawable = drawable;
        this.mLabelImageResource = 0;
        this.mLabelTitle = label;
        this.mLabelSummary = summary;
    }

    public void setLabel(int resId, CharSequence label, CharSequence summary) {
        this.mLabelImageDrawable = null;
        this.mLabelImageResource = resId;
        this.mLabelTitle = label;
        this.mLabelSummary = summary;
    }

    /**
     * Only stores the text and does not call super; it is shown through the upgrade layout's
     * message view when onCreate runs.
     */
    @Override
    public void setMessage(CharSequence message) {
        this.mMessage = message;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Relies on mParentPanel having been found in onCreate; without a banner no listener is
        // registered.
        if (hasBanner() && mBannerView != null) {
            if (mParentPanelLayoutChangeListener == null)
                mParentPanelLayoutChangeListener = getOnDialogParentPanelLayoutChangeListener();

            mParentPanel.addOnLayoutChangeListener(mParentPanelLayoutChangeListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Child views are filled before setView and super.onCreate, while the comment and banner
        // placement must wait until super has built the parent panels it looks up.
        View root = mInflater.inflate(R.layout.miuix_appcompat_upgrade_dialog, null);

        beforeInstallDialogContent(root);
        setupMessageView();
        setupCommentView();
        setupLabelImageView();
        setupLabelTitle();
        setupLabelSummary();
        setupBannerView();

        setView(root);
        super.onCreate(savedInstanceState);

        afterInstallDialogContent();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the same instance keeps a later re-attach from registering the listener twice.
        mParentPanel.removeOnLayoutChangeListener(mParentPanelLayoutChangeListener);
    }

    private void addBannerView() {
        // Because addCommentView runs first and both insert at index 0, the scroll layout ends up
        // ordered banner, comment, then button panel.
        if (hasBanner()) {
            if (mButtonScrollView != null) {
                changeHierarchyIfNeed();
                mBannerView.setClipToPadding(true);
                mBannerView.setCornerRadiusEnabled(true);
                mLayoutAfterChangeHierarchy.addView(mBannerView, 0);
            } else if (mParentPanel != null) {
                // The panel's top padding moves onto the title, so the banner sits flush with the
                // top edge while the title keeps its spacing; rounding and clip-to-padding are
                // turned off in this placement.
                int originTop = mParentPanel.getPaddingTop();
                ViewUtils.resetPaddingTop(mParentPanel, 0);
                TextView dialogTitle = mParentPanel.findViewById(R.id.alertTitle);
                if (dialogTitle != null) {
                    ViewUtils.resetPaddingTop(dialogTitle, originTop);
                }
                mParentPanel.addView(mBannerView, 0);
                mBannerView.setClipToPadding(false);
                mBannerView.setCornerRadiusEnabled(false);
            }
        }
    }

    private void addCommentView() {
        // TextUtils.isEmpty is true for null and for zero length, so a comment with no text is
        // never placed.
        if (mCommentView == null || TextUtils.isEmpty(mComment)) {
            return;
        }

        if (mButtonScrollView != null) {
            changeHierarchyIfNeed();
            // Beside the buttons, the inflated vertical padding is replaced on both sides by the
            // landscape padding.
            mCommentView.setPadding(
                    mCommentView.getPaddingLeft(),
                    mCommentViewLandscapeVerticalPadding,
                    mCommentView.getCompoundPaddingRight(),
                    mCommentViewLandscapeVerticalPadding);
            mLayoutAfterChangeHierarchy.addView(mCommentView, 0);
        } else {
            // Without a button scroll view, the comment is appended after the existing children of
            // the content root.
            if (mRootView != null)
                mRootView.addView(mCommentView);
        }
    }

    private void afterInstallDialogContent() {
        Context context = getContext();
        mParentPanel = findViewById(R.id.parentPanel);
        mButtonPanel = findViewById(R.id.buttonPanel);
        mButtonScrollView = mParentPanel.findViewById(R.id.button_scroll_view);

        addCommentView();

        addBannerView();

        // Font level 2 is treated as large font.
        boolean isLargeFont = MiuixUIUtils.getFontLevel(context) == 2;
        boolean isInMultiWindowMode = MiuixUIUtils.isInMultiWindowMode(context);
        boolean isInFreeformMode = MiuixUIUtils.isFreeformMode(context);
        boolean forceFullScroll = isInMultiWindowMode && !isInFreeformMode;
        // The banner counts only if it is still visible, so a banner hidden by the height listener
        // does not force scrolling.
        setContentForceFullScroll(forceFullScroll, isLargeFont, hasBanner() && mBannerView.getVisibility() == View.VISIBLE);
    }

    private void beforeInstallDialogContent(View root) {
        Context context = getContext();

        mLabelImageView = root.findViewById(R.id.upgrade_dialog_label_image);
        mLabelTitleView = root.findViewById(R.id.upgrade_dialog_label_title);
        mLabelSummaryView = root.findViewById(R.id.upgrade_dialog_label_summary);
        mMessageView = root.findViewById(R.id.upgrade_dialog_message);

        // Inflated apart from the root and given no parent, so addCommentView can put it in either
        // container.
        mCommentView = (TextView) mInflater.inflate(R.layout.miuix_appcompat_upgrade_dialog_comment, null);

        // Height is derived from the offered width alone and the height spec is ignored; a width
        // of 460 px gives 460 / 2.3 = 200 px, and 461 px gives 200.43, truncated to 200.
        mBannerView = new RoundCornerImageView(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) (width / RATIO);
                setMeasuredDimension(width, height);
            }
        };
        // Padding is applied only horizontally, so the banner's height still follows the full
        // measured width.
        mBannerView.setPadding(mBannerViewHorizontalPadding, 0, mBannerViewHorizontalPadding, 0);

        if (root instanceof LinearLayout) {
            mRootView = (LinearLayout) root;
        }

        setPreferLandscape(true);
    }

    private void changeHierarchyIfNeed() {
        // Both addCommentView and addBannerView call this, and the null guard keeps the rewrap to
        // one time.
        if (mLayoutAfterChangeHierarchy == null) {
            // Emptying the scroll view detaches the button panel first; in Android a view that
            // still has a parent cannot be added to another one.
            mButtonScrollView.removeAllViews();
            mLayoutAfterChangeHierarchy = new LinearLayout(getContext());
            mLayoutAfterChangeHierarchy.setOrientation(LinearLayout.VERTICAL);
            mLayoutAfterChangeHierarchy.addView(mButtonPanel);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            mButtonScrollView.addView(mLayoutAfterChangeHierarchy, -1, -2);
        }
    }

    private View.OnLayoutChangeListener getOnDialogParentPanelLayoutChangeListener() {
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // For example, with a minimum of 600 px, a panel laid out 550 px high hides the
                // banner, and one 650 px high shows it again.
                int currentHeight = bottom - top;
                mBannerView.setVisibility(currentHeight < mMinDialogHeightWithBanner ?
                        View.GONE : View.VISIBLE);
            }
        };
    }

    /**
     * Runs at the end of every constructor, before onCreate; sizes are converted to whole pixels,
     * except the corner radius, which stays a float.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        mCornerRadius = resources.getDimension(
                R.dimen.miuix_appcompat_upgrade_dialog_banner_corner_radius);
        mCommentViewLandscapeVerticalPadding = resources.getDimensionPixelSize(
                R.dimen.miuix_appcompat_upgrade_dialog_comment_landscape_vertical_padding);
        mBannerViewHorizontalPadding = resources.getDimensionPixelSize(
                R.dimen.miuix_appcompat_upgrade_dialog_banner_horizontal_padding);
        mMinDialogHeightWithBanner = resources.getDimensionPixelSize(
                R.dimen.miuix_appcompat_upgrade_dialog_min_height_with_banner);
    }

    private void setContentForceFullScroll(boolean forceFullScroll, boolean isLargeFont, boolean enableBanner) {

        // Scrolling is forced only in forceFullScroll mode with a large font or a visible banner;
        // for example, true, false, true applies it but leaves the top panel in place.
        boolean applyForceFullScroll = forceFullScroll && (isLargeFont || enableBanner);
        // Only when all three conditions hold is the title's top panel moved to the start of the
        // content panel, so it scrolls with the content; the lookups are cached in fields.
        if (forceFullScroll && isLargeFont && enableBanner) {
            if (mDialogTitle == null) {
                mDialogTitle = mParentPanel.findViewById(R.id.alertTitle);
            }
            if (mTopPanel == null) {
                mTopPanel = mParentPanel.findViewById(R.id.topPanel);
            }
            if (mContentPanel == null) {
                mContentPanel = mParentPanel.findViewById(R.id.contentPanel);
            }
            mParentPanel.removeView(mTopPanel);
            mContentPanel.addView(mTopPanel, 0);
        }
        mAlert.setContentForceFullScroll(applyForceFullScroll);
    }

    private void setupBannerView() {
        if (hasBanner()) {
            mBannerView.setCornerRadius(mCornerRadius);
            // A drawable takes precedence over a resource, matching the order used in
            // setupLabelImageView.
            if (mBannerImageDrawable != null)
                mBannerView.setImageDrawable(mBannerImageDrawable);
            else if (mBannerImageResource != 0)
                mBannerView.setImageResource(mBannerImageResource);
        }
    }

    private void setupCommentView() {
        if (mCommentView == null)
            return;

        // A null or empty comment hides the view, so a reused layout never shows stale text.
        if (!TextUtils.isEmpty(mComment)) {
            mCommentView.setText(mComment);
            mCommentView.setVisibility(View.VISIBLE);
        } else {
            mCommentView.setVisibility(View.GONE);
        }
    }

    private void setupLabelImageView() {
        if (mLabelImageView == null)
            return;

        // The label image is set as the view's background rather than as image content, so the
        // view can be any View type.
        if (mLabelImageDrawable != null) {
            mLabelImageView.setBackground(mLabelImageDrawable);
            mLabelImageView.setVisibility(View.VISIBLE);
        } else if (mLabelImageResource != 0) {
            mLabelImageView.setBackgroundResource(mLabelImageResource);
            mLabelImageView.setVisibility(View.VISIBLE);
        } else {
            mLabelImageView.setVisibility(View.GONE);
        }
    }

    private void setupLabelSummary() {
        if (mLabelSummaryView == null)
            return;

        // Each label part is hidden on its own, so a label with a title and no summary shows just
        // the title.
        if (!TextUtils.isEmpty(mLabelSummary)) {
            mLabelSummaryView.setText(mLabelSummary);
            mLabelSummaryView.setVisibility(View.VISIBLE);
        } else {
            mLabelSummaryView.setVisibility(View.GONE);
        }
    }

    private void setupLabelTitle() {
        if (mLabelTitleView == null)
            return;

        if (!TextUtils.isEmpty(mLabelTitle)) {
            mLabelTitleView.setText(mLabelTitle);
            mLabelTitleView.setVisibility(View.VISIBLE);
        } else {
            mLabelTitleView.setVisibility(View.GONE);
        }
    }

    private void setupMessageView() {
        if (mMessageView == null)
            return;

        // With no message the view is GONE, so it takes up no space in the layout.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
        }
    }

}
