/*
 * Expandable-indicator implementation that inflates an image view into the indicator and swaps its
 * icon by expansion state. With animate set it loads a transition drawable and starts it;
 * otherwise it shows the static less or more icon at once.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import fit.mohot.andriodapp.R;

class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context ctx, AttributeSet attrs, int defStyle, ExpandableItemIndicator self) {
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        final View v = inflater.inflate(R.layout.widget_expandable_item_indicator, self, true);

        mImageView = v.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        if (animate) {
            int res = isExpanded ?
                    R.drawable.ic_expand_more_to_expand_less : R.drawable.ic_expand_less_to_expand_more;
            mImageView.setImageResource(res);
            // The cast requires both transition drawables to be Animatable. Starting right after
            // setImageResource plays the change from the old arrow to the new one.
            Drawable d = mImageView.getDrawable();
            ((Animatable) d).start();
        } else {
            int res = isExpanded ?
                    R.drawable.ic_expand_less : R.drawable.ic_expand_more;
            mImageView.setImageResource(res);
        }
    }
}
