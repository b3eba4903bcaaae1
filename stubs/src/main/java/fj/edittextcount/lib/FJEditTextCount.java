// Stand-in for FJEditTextCount (fj.edittextcount.lib) used by the greeting dialogs of
// BusinessCardActivity, FindFBFriendActivity and the AddFriend fragments (IdSearch, AddByNear,
// AddNornetroByAll, NameAndNick, AddBySuggestion, AddNornetroByNear, AddFBFriend); XML tag fjEdit in
// input_ui_layout; not the real library.
// A multi-line edit box with a length limit and a "typed/limit" counter under it. The limit and hint
// come from XML attributes named "etMaxLength" and "etHint" when given (default 100, no hint).
package fj.edittextcount.lib;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FJEditTextCount extends LinearLayout {

    private final EditText editText;
    private final TextView counter;
    private int maxLength = 100;

    public FJEditTextCount(Context context) {
        this(context, null);
    }

    public FJEditTextCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String hint = null;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("etMaxLength".equals(name)) {
                    maxLength = attrs.getAttributeIntValue(i, maxLength);
                } else if ("etHint".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    hint = res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
                }
            }
        }
        editText = new EditText(context);
        editText.setMinLines(3);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (hint != null) editText.setHint(hint);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        counter = new TextView(context);
        counter.setGravity(Gravity.END);
        addView(counter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });
        updateCounter();
    }

    private void updateCounter() {
        counter.setText(editText.getText().length() + "/" + maxLength);
    }

    /** Puts text in the box (cut to the limit). */
    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    /** The typed text. */
    public String getText() {
        return editText.getText().toString();
    }
}
