/*
 * Wraps an inflated pair of text buttons, a main action button and a delete button, into one menu
 * bar. The mode setters restyle the main button's text, text color and background and record in
 * isDelete whether the current mode counts as deleting. Each click is handed to the matching
 * custom listener along with that flag, so one listener can tell which mode was active. Only
 * setCalculatorMode changes the delete button.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

public class CurriculumMenuView extends LinearLayout {

    /**
     * Both views come from the inflated layout and stay null until setContentLayout runs in the
     * constructor, so the mode setters rely on construction having finished.
     */
    private TextView mTextView,mTextViewDelete;
    private OnClickListener onClickListener,deleteOnClickListener;
    /**
     * Passed as the second argument of both listeners. It is true after setDeleteMode,
     * setIsFinish, setDeleteActionMode, setDeleteTagMode and setCalculatorMode(true), and false
     * after setSaveMode and setCreateMode. setOkMode, setNoMenuItem and setCalculatorMode(false)
     * leave it as it was.
     */
    private boolean isDelete;
    /**
     * Shares its simple name with View.OnClickListener, so inside this class the platform
     * interface has to be written with its View prefix.
     */
    public interface OnClickListener{
        void onClickListener(View v,boolean isDeleted);
    }


    public CurriculumMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentLayout(context);
    }

    public CurriculumMenuView(Context context) {
        super(context);
        setContentLayout(context);
    }

    private void setContentLayout(Context context){
        // Inflating with this as root and attach set to true adds the layout's children directly
        // to this LinearLayout, which is why findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.menu_curriculum_layout,this,true);
        mTextView = findViewById(R.id.menu_tv);
        mTextViewDelete = findViewById(R.id.delete_tv);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the click does nothing. isDelete is read at click time, so
                // the flag reflects the most recent mode setter.
                if(onClickListener != null){
                    onClickListener.onClickListener(v,isDelete);
                }
            }
        });


        mTextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteOnClickListener != null){
                    deleteOnClickListener.onClickListener(v,isDelete);
                }
            }
        });

    }

    /**
     * Save and create modes differ only in the label; both use white text on the save-button
     * background and clear the delete flag.
     */
    public void setSaveMode(){
        mTextView.setText(Helper.getString(R.string.save));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_save_button));
        isDelete=false;
    }

    public void setCreateMode(){
        mTextView.setText(Helper.getString(R.string.create));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_save_button));
        isDelete=false;
    }

    public void setDeleteMode(){
        mTextView.setText(Helper.getString(R.string.delete));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_save_button));
        isDelete=true;
    }

    /**
     * Unlike the other modes this one uses black text on the finish background, and it still marks
     * the menu as deleting.
     */
    public void setIsFinish(){
        mTextView.setText(Helper.getString(R.string.is_finish));
        mTextView.setTextColor(getResources().getColor(R.color.black));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_finish_button));
        isDelete=true;
    }

    /**
     * Also makes the main button visible again, reversing setNoMenuItem; the delete flag keeps
     * whatever the previous mode set.
     */
    public void setOkMode(){
        mTextView.setVisibility(VISIBLE);
        mTextView.setText(Helper.getString(android.R.string.ok));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_save_button));
    }

    public void setDeleteActionMode(){
        mTextView.setText(Helper.getString(R.string.delete));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_delete_action_button));
        isDelete=true;
    }

    /**
     * With hasAction true the delete button is shown, styled like the main one, and the flag is
     * set. With false it is hidden with GONE so it takes no space in the row. In both cases the
     * main button shows the calculator label.
     */
    public void setCalculatorMode(boolean hasAction){
        mTextView.setText(Helper.getString(R.string.calculator));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_delete_action_button));
        if(hasAction) {
            mTextViewDelete.setVisibility(VISIBLE);
            mTextViewDelete.setText(Helper.getString(R.string.delete));
            mTextViewDelete.setTextColor(getResources().getColor(R.color.white));
            mTextViewDelete.setBackground(Helper.getDrawable(R.drawable.menu_delete_action_button));
            isDelete=true;
        }
        else{
            mTextViewDelete.setVisibility(GONE);
        }
    }

    public void setDeleteTagMode(){
        mTextView.setText(Helper.getString(R.string.delete));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setBackground(Helper.getDrawable(R.drawable.menu_delete_action_button));
        isDelete=true;
    }

    /**
     * GONE removes the main button from the layout; among these methods only setOkMode makes it
     * visible again.
     */
    public void setNoMenuItem(){
        mTextView.setVisibility(GONE);
    }


    /**
     * Takes the class's own listener type, so it overloads rather than overrides
     * View.setOnClickListener. A View.OnClickListener passed here would resolve to the platform
     * method and attach to the whole layout instead.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setDeleteOnClickListener(OnClickListener onClickListener) {
        this.deleteOnClickListener = onClickListener;
    }

    /**
     * Only the main button is enabled or disabled; the delete button keeps its own state.
     */
    public void setEnable(boolean enable){
        mTextView.setEnabled(enable);
    }



}
