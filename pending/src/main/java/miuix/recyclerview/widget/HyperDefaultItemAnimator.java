/*
 * Animates RecyclerView item adds, removes, moves and changes with Folme spring transitions. Each
 * prepare method snaps a view to its start state: added items are hidden and scaled to 0.4, moved
 * items are pushed back by their layout delta, and changed holders are offset. The matching
 * animate method then springs the view to its end state. Its begin and complete callbacks report
 * to the base class's notify methods. resetAnimation snaps translation, alpha and scale back to
 * their resting values without animating.
 */
package miuix.recyclerview.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.FolmeStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class HyperDefaultItemAnimator extends MiuiBaseDefaultItemAnimator {
    /**
     * Spring damping and response, shared by every transition this class starts so that all item
     * animations move with the same feel.
     */
    private static final float DAMPING = 0.95f;
    private static final float RESPONSE = 0.38f;
    /**
     * Shared by every removed view and every old view of a change; when such a view is attached to
     * a window again, its animation state is reset so a faded, shrunk or shifted look does not
     * carry over.
     */
    public static View.OnAttachStateChangeListener sAttachedListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View v) {
            resetAnimation(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {

        }
    };

    @Override
    public void prepareAdd(RecyclerView.ViewHolder holder) {
        resetAnimation(holder);
        // Start state for an added item: fully transparent at 40% scale, which animateAddImpl
        // springs back to opaque and full size.
        Folme.use(holder.itemView).setTo(ViewProperty.ALPHA, 0f, SCALE_X, 0.4f, SCALE_Y, 0.4f);
    }

    @Override
    public void prepareChange(final ChangeInfo changeInfo) {
        // Read before resetAnimation, because the reset zeroes the translation and the in-flight
        // offset would be lost.
        float oldTransX = changeInfo.oldHolder.itemView.getTranslationX();
        float oldTransY = changeInfo.oldHolder.itemView.getTranslationY();

        // set old holder final and stop running animation.
        resetAnimation(changeInfo.oldHolder);

        // The distance still to travel once the current translation is subtracted; for example
        // fromX 0, toX 100 and oldTransX 20 give offsetX 80.
        int offsetX = (int) ((changeInfo.toX - changeInfo.fromX) - oldTransX);
        int offsetY = (int) ((changeInfo.toY - changeInfo.fromY) - oldTransY);

        // Puts the old view back where it was drawn after the reset, so its slide continues from
        // its current spot instead of jumping.
        Folme.use(changeInfo.oldHolder.itemView).resetTo(
                ViewProperty.TRANSLATION_X, oldTransX, ViewProperty.TRANSLATION_Y, oldTransY);

        if (changeInfo.newHolder != null) {
            // preset the position of new holder.
            resetAnimation(changeInfo.newHolder);

            // The new view starts at minus the offset (e.g. -80) and animateChangeImpl springs it
            // to 0.
            Folme.use(changeInfo.newHolder.itemView).resetTo(
                    ViewProperty.TRANSLATION_X, -offsetX, ViewProperty.TRANSLATION_Y, -offsetY);
        }
    }

    @Override
    public void prepareMove(MoveInfo moveInfo) {
        View v = moveInfo.holder.itemView;

        // Moving from x 0 to x 120 gives deltaX -120, so after layout the view is still drawn at
        // its old place; animateMoveImpl springs it to 0.
        int deltaX = moveInfo.fromX - moveInfo.toX;
        int deltaY = moveInfo.fromY - moveInfo.toY;

        Folme.use(v).setTo(ViewProperty.TRANSLATION_X, deltaX, ViewProperty.TRANSLATION_Y, deltaY);
    }

    @Override
    public void animateAddImpl(final RecyclerView.ViewHolder holder) {
        AnimConfig animConfig = new AnimConfig().setEase(FolmeEase.spring(DAMPING, RESPONSE)).addListeners(new TransitionListener() {
            @Override
            public void onBegin(Object toTag) {
                notifyAddStarting(holder);
            }

            @Override
            public void onComplete(Object toTag) {
                notifyAddFinished(holder);
            }
        });

        Folme.use(holder.itemView).state().to(ViewProperty.ALPHA, 1f, SCALE_X, 1f, SCALE_Y, 1f, animConfig);
    }

    @Override
    public void animateChangeImpl(final ChangeInfo changeInfo) {
        RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
        final View oldView = oldHolder == null ? null : oldHolder.itemView;
        final RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
        final View newView = newHolder != null ? newHolder.itemView : null;

        if (oldView != null) {
            // Removing before adding keeps a single registration of the shared listener when the
            // same view is animated more than once.
            oldView.removeOnAttachStateChangeListener(sAttachedListener);
            oldView.addOnAttachStateChangeListener(sAttachedListener);
            final AnimConfig animConfig = new AnimConfig().setEase(FolmeEase.spring(DAMPING, RESPONSE)).addListeners(new TransitionListener() {
                @Override
                public void onBegin(Object toTag) {
                    notifyChangeStarting(oldHolder, true);
                }

                @Override
                public void onComplete(Object toTag) {
                    notifyChangeFinished(oldHolder, true);
                }
            });


            // The old view slides the full from-to distance toward the new view's position.
            Folme.use(oldView).state().to(ViewProperty.TRANSLATION_X, changeInfo.toX - changeInfo.fromX,
                    ViewProperty.TRANSLATION_Y, changeInfo.toY - changeInfo.fromY, animConfig);
        }
        if (newView != null) {
            final AnimConfig animConfig2 = new AnimConfig().setEase(FolmeEase.spring(DAMPING, RESPONSE)).addListeners(new TransitionListener() {
                @Override
                public void onBegin(Object toTag) {
                    notifyChangeStarting(newHolder, false);
                }

                @Override
                public void onComplete(Object toTag) {
                    notifyChangeFinished(newHolder, false);
                }
            });

            // Springs the new view from its preset negative offset to its resting position.
            Folme.use(newView).state().to(ViewProperty.TRANSLATION_X, 0, ViewProperty.TRANSLATION_Y, 0, animConfig2);
        }
    }

    @Override
    public void animateMoveImpl(final MoveInfo moveInfo) {
        View view = moveInfo.holder.itemView;
        AnimConfig animConfig = new AnimConfig().setEase(FolmeEase.spring(DAMPING, RESPONSE)).addListeners(new TransitionListener() {
            @Override
            public void onBegin(Object toTag) {
                notifyMoveStarting(moveInfo.holder);
            }

            @Override
            public void onComplete(Object toTag) {
                notifyMoveFinished(moveInfo.holder);
            }
        });

        AnimState to = new AnimState().add(ViewProperty.TRANSLATION_X, 0.0)
                .add(ViewProperty.TRANSLATION_Y, 0.0);
        // Target state of zero translation, reached from the delta set in prepareMove.
        Folme.use(view).to(to, animConfig);
    }

    @Override
    public void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        // Same remove-then-add pattern as in animateChangeImpl, so the listener is never
        // registered twice.
        holder.itemView.removeOnAttachStateChangeListener(sAttachedListener);
        holder.itemView.addOnAttachStateChangeListener(sAttachedListener);
        final AnimConfig animConfig = new AnimConfig().setEase(FolmeEase.spring(DAMPING, RESPONSE)).addListeners(new TransitionListener() {
            @Override
            public void onBegin(Object toTag) {
                notifyRemoveStarting(holder);
            }

            @Override
            public void onComplete(Object toTag) {
                notifyRemoveFinished(holder);
            }
        });
        // A negative Z draws the removed item beneath its siblings while it fades and shrinks.
        holder.itemView.setTranslationZ(-1f);
        Folme.use(holder.itemView).state().to(ViewProperty.ALPHA, 0f, SCALE_X, 0.4f, SCALE_Y, 0.4f, animConfig);
    }

    /**
     * Scale properties that read and write the view's own scaleX and scaleY, used by the add and
     * remove transitions and by resetAnimation.
     */
    public static final ViewProperty SCALE_X = new ViewProperty("scaleX", 0.001f) {
        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float v) {
            view.setScaleX(v);
        }
    };
    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY", 0.001f) {
        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }

        @Override
        public void setValue(View view, float v) {
            view.setScaleY(v);
        }
    };

    @Override
    public void resetAnimation(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            View view = holder.itemView;

            AnimState to = new AnimState()
                    .add(ViewProperty.TRANSLATION_X, 0.0)
                    .add(ViewProperty.TRANSLATION_Y, 0.0)
                    .add(ViewProperty.ALPHA, 1.0)
                    .add(SCALE_X, 1.0)
                    .add(SCALE_Y, 1.0);
            Folme.use(view).setTo(to);
        }
    }
}
