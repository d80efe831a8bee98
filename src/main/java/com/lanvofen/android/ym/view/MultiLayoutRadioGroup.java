/*
 * Radio group for buttons spread through nested layouts. After inflation, bindButtons walks the
 * whole subtree, hooks one shared listener on every RadioButton and takes the first checked one as
 * the initial id. When a button turns on, setCheckedId records its id, unchecks every other
 * RadioButton in the tree and then tells the listener.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit at any depth inside nested layouts: checking one
 * unchecks the others, and the listener hears the id of the button checked.
 */
public class MultiLayoutRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;
    private int mCheckedId = View.NO_ID;
    /**
     * True only while uncheckOthers runs, so the shared listener ignores the button changes it
     * makes.
     */
    private boolean mProtectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, so only a button turning on drives the group.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MultiLayoutRadioGroup(Context context) {
        super(context);
    }

    public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons(this);
    }

    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
                // Only the first checked button in tree order sets the initial id, and only if
                // none has been recorded yet.
                if (((RadioButton) child).isChecked() && mCheckedId == View.NO_ID) {
                    mCheckedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void check(int id) {
        // Rebinds first, so buttons added after inflation get hooked before the lookup.
        bindButtons(this);
        View v = findViewById(id);
        if (v instanceof RadioButton && !((RadioButton) v).isChecked()) {
            // the button's own listener calls setCheckedId
            ((RadioButton) v).setChecked(true);
        } else {
            // Covers a button that is already checked, an id that is not a RadioButton and an id
            // not found. In each case the id is still recorded, the other buttons are unchecked
            // and the listener is called.
            setCheckedId(id);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        mProtectFromCheckedChange = true;
        uncheckOthers(this, id);
        mProtectFromCheckedChange = false;
        // The listener runs after the unchecks, so it sees the tree already settled.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                // Any button carrying the checked id is left as it is.
                if (child.getId() != id) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
