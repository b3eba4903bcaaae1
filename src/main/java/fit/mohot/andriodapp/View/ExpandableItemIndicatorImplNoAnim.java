/*
 * Expandable-indicator implementation that inflates the same image view layout but always shows
 * the static icon for the state: expand-less when expanded and expand-more when collapsed.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import fit.mohot.andriodapp.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context ctx, AttributeSet attrs, int defStyle, ExpandableItemIndicator self) {
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        final View v = inflater.inflate(R.layout.widget_expandable_item_indicator, self, true);

        mImageView = v.findViewById(R.id.image_view);
    }

    /**
     * The animate flag is ignored, so callers get an immediate icon change either way.
     */
    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
            int res = isExpanded ?
                    R.drawable.ic_expand_less : R.drawable.ic_expand_more;
            mImageView.setImageResource(res);
    }
}
