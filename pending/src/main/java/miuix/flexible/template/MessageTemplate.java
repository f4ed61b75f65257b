/*
 * Chooses a normal or large message layout by level and, once children are mapped into it, gives
 * the title area a start margin of 20.
 */
package miuix.flexible.template;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import miuix.flexible.R;

public class MessageTemplate extends AbstractAreaMappingTemplate {
    @Override
    public int getTemplateResId() {
        // Safe to call here because init creates the level supplier before asking for the layout.
        if (getLevel() == 1) {
            return R.layout.template_message_normal;
        } else {
            return R.layout.template_message_large;
        }
    }

    @Override
    public void onFinishInflate(ViewGroup self) {
        super.onFinishInflate(self);
    }

    @Override
    public void onFinishLayoutMapping(ViewGroup self) {
        super.onFinishLayoutMapping(self);
        View view = self.findViewById(R.id.area_title);
        // The title area must exist and have ConstraintLayout params, or this throws.
        ConstraintLayout.LayoutParams tl = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        tl.setMarginStart(20);
    }
}
